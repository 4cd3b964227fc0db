/*
 * Applies another player's smartphone state, keyed by UUID, on the client's main thread. The state
 * covers whether the phone is open and whether it is horizontal, in selfie mode or in photo mode.
 */
package com.selvomex.cobblemon_smartphone.network.handler

import com.cobblemon.mod.common.api.net.ClientNetworkPacketHandler
import com.selvomex.cobblemon_smartphone.client.render.RotomClientManager
import com.selvomex.cobblemon_smartphone.network.packet.SyncSmartphoneOpenStatePacket
import net.minecraft.client.Minecraft

/**
 * Handler cliente: sincroniza o estado de abertura do celular de outros jogadores.
 */
object SyncSmartphoneOpenStateHandler : ClientNetworkPacketHandler<SyncSmartphoneOpenStatePacket> {
    override fun handle(packet: SyncSmartphoneOpenStatePacket, client: Minecraft) {
        client.execute {
            // The arguments are positional, so their order must follow the parameter list of
            // setRemotePlayerOpen, or the flags land in the wrong slots.
            RotomClientManager.setRemotePlayerOpen(
                packet.playerUuid,
                packet.isOpen,
                packet.isHorizontal,
                packet.isSelfie,
                packet.isPhotoMode
            )
        }
    }
}
