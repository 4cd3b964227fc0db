package com.selvomex.cobblemon_smartphone.network.handler

import com.cobblemon.mod.common.api.net.ClientNetworkPacketHandler
import com.selvomex.cobblemon_smartphone.client.gui.PokeInfoScreen
import com.selvomex.cobblemon_smartphone.network.packet.OpenPokeInfoScreenPacket
import net.minecraft.client.Minecraft

/** The server (a datapack function) opens the app: on the player's phone, in its colour. */
object OpenPokeInfoScreenHandler : ClientNetworkPacketHandler<OpenPokeInfoScreenPacket> {
    override fun handle(packet: OpenPokeInfoScreenPacket, client: Minecraft) {
        // Same path as the GPS app: client thread, and nothing opens without a carried
        // SmartphoneItem.
        client.execute { openOnPhone(client) { color, phone -> PokeInfoScreen(color, phone) } }
    }
}
