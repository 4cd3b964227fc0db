/*
 * Carries a signal through its identifier alone. encode writes no bytes and decode builds a fresh
 * instance without reading, so both ends agree on an empty body.
 */
package com.selvomex.cobblemon_smartphone.network.packet

import com.selvomex.cobblemon_smartphone.util.smartphoneResource

import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.resources.ResourceLocation

class OpenStructureCompassScreenPacket : CobblemonSmartphoneNetworkPacket<OpenStructureCompassScreenPacket> {
    override val id: ResourceLocation = ID

    override fun encode(buffer: RegistryFriendlyByteBuf) {
    }

    companion object {
        /**
         * Every instance's id returns this one shared value.
         */
        val ID: ResourceLocation = smartphoneResource("open_structure_compass_screen")

        fun decode(buffer: RegistryFriendlyByteBuf) = OpenStructureCompassScreenPacket()
    }
}
