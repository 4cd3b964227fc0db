package com.selvomex.cobblemon_smartphone.network.handler

import com.cobblemon.mod.common.api.net.ClientNetworkPacketHandler
import com.selvomex.cobblemon_smartphone.client.gui.GpsScreen
import com.selvomex.cobblemon_smartphone.network.packet.OpenGpsScreenPacket
import net.minecraft.client.Minecraft

/** The server (a datapack function) opens the app: on the player's phone, in its colour. */
object OpenGpsScreenHandler : ClientNetworkPacketHandler<OpenGpsScreenPacket> {
    override fun handle(packet: OpenGpsScreenPacket, client: Minecraft) {
        // Handed to the client thread, since setScreen must run there.
        client.execute { openOnPhone(client) { color, phone -> GpsScreen(color, phone) } }
    }
}

/** Opens the screen [make] builds for the phone the local player carries; without one, nothing. */
internal fun openOnPhone(
    client: Minecraft,
    make: (com.selvomex.cobblemon_smartphone.item.SmartphoneColor, net.minecraft.world.item.ItemStack) -> net.minecraft.client.gui.screens.Screen,
) {
    // Nothing opens without a local player, a phone, or a SmartphoneItem on the stack, because the
    // colour comes from that item.
    val player = client.player ?: return
    val phone = com.selvomex.cobblemon_smartphone.util.SmartphoneHelper.getSmartphone(player) ?: return
    val item = phone.item as? com.selvomex.cobblemon_smartphone.item.SmartphoneItem ?: return
    client.setScreen(make(item.color, phone))
}
