/*
 * Applies a player's skin choice on the server thread to the phone found on them; no reply is sent
 * either way.
 */
package com.selvomex.cobblemon_smartphone.network.handler

import com.cobblemon.mod.common.api.net.ServerNetworkPacketHandler
import com.selvomex.cobblemon_smartphone.network.packet.SaveSkinPacket
import com.selvomex.cobblemon_smartphone.skin.SmartphoneSkinRegistry
import com.selvomex.cobblemon_smartphone.skin.isSkinUnlocked
import com.selvomex.cobblemon_smartphone.skin.setSkinId
import com.selvomex.cobblemon_smartphone.util.SmartphoneHelper
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerPlayer

/** Puts the skin a player picked on their phone, unless the skin is locked for that phone. */
object SaveSkinHandler : ServerNetworkPacketHandler<SaveSkinPacket> {
    override fun handle(packet: SaveSkinPacket, server: MinecraftServer, player: ServerPlayer) {
        server.execute {
            val phone = SmartphoneHelper.getSmartphone(player) ?: return@execute
            // The skin is looked up by the requested id for the unlock check, while the raw id
            // from the packet is what gets stored.
            if (phone.isSkinUnlocked(SmartphoneSkinRegistry.getSkin(packet.skinId))) {
                phone.setSkinId(packet.skinId)
            }
        }
    }
}
