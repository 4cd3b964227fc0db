package com.selvomex.cobblemon_smartphone.network.handler

import com.cobblemon.mod.common.api.net.ClientNetworkPacketHandler
import com.selvomex.cobblemon_smartphone.client.gui.StructureCompassScreen
import com.selvomex.cobblemon_smartphone.network.packet.OpenStructureCompassScreenPacket
import net.minecraft.client.Minecraft

/** The server (a datapack function) opens the app: on the player's phone, in its colour. */
object OpenStructureCompassScreenHandler : ClientNetworkPacketHandler<OpenStructureCompassScreenPacket> {
    override fun handle(packet: OpenStructureCompassScreenPacket, client: Minecraft) {
        // Same as the GPS app. Without a carried SmartphoneItem nothing opens.
        client.execute { openOnPhone(client) { color, phone -> StructureCompassScreen(color, phone) } }
    }
}
