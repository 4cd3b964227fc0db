package com.selvomex.cobblemon_smartphone.network.handler

import com.cobblemon.mod.common.api.net.ClientNetworkPacketHandler
import com.selvomex.cobblemon_smartphone.client.gui.DatapackScreen
import com.selvomex.cobblemon_smartphone.item.SmartphoneColor
import com.selvomex.cobblemon_smartphone.item.SmartphoneItem
import com.selvomex.cobblemon_smartphone.network.packet.OpenDatapackScreenPacket
import com.selvomex.cobblemon_smartphone.util.SmartphoneHelper
import net.minecraft.client.Minecraft

/**
 * Opens the datapack screen the server names (the `/smartphone screen` command, an `open_screen`
 * effect) in the phone that is open, else the one the player carries.
 */
object OpenDatapackScreenHandler : ClientNetworkPacketHandler<OpenDatapackScreenPacket> {
    override fun handle(packet: OpenDatapackScreenPacket, client: Minecraft) {
        // The phone whose screen is open wins over the carried one. The phone may still be null,
        // and the screen opens anyway.
        val phone = SmartphoneHelper.contextSmartphone ?: client.player?.let { SmartphoneHelper.getSmartphone(it) }
        // Colour comes from the open phone's context, else the phone item's own, else RED.
        val color = SmartphoneHelper.contextColor ?: (phone?.item as? SmartphoneItem)?.color ?: SmartphoneColor.RED
        DatapackScreen.openTargetScreen(color, phone, packet.screenId)
    }
}
