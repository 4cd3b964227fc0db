/*
 * Carries a signal through its identifier alone. encode writes no bytes and decode returns a new
 * instance without touching the buffer, so the payload stays empty on both ends.
 */
package com.selvomex.cobblemon_smartphone.network.packet

import com.selvomex.cobblemon_smartphone.util.smartphoneResource

import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.resources.ResourceLocation

class OpenTomsStorageTerminalPacket : CobblemonSmartphoneNetworkPacket<OpenTomsStorageTerminalPacket> {
    override val id: ResourceLocation = ID

    override fun encode(buffer: RegistryFriendlyByteBuf) {
    }

    companion object {
        /**
         * Every instance's id returns this one shared value.
         */
        val ID: ResourceLocation = smartphoneResource("open_toms_storage_terminal")

        fun decode(buffer: RegistryFriendlyByteBuf) = OpenTomsStorageTerminalPacket()
    }
}
