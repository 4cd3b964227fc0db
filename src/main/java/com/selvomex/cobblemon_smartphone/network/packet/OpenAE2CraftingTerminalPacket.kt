/*
 * Carries no fields and is identified only by open_ae2_crafting_terminal, so encode writes nothing
 * and decode builds a new instance without reading from the buffer.
 */
package com.selvomex.cobblemon_smartphone.network.packet

import com.selvomex.cobblemon_smartphone.util.smartphoneResource
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.resources.ResourceLocation

class OpenAE2CraftingTerminalPacket : CobblemonSmartphoneNetworkPacket<OpenAE2CraftingTerminalPacket> {

    override val id: ResourceLocation = ID

    override fun encode(buffer: RegistryFriendlyByteBuf) { }

    companion object {
        val ID: ResourceLocation = smartphoneResource("open_ae2_crafting_terminal")

        /**
         * The buffer parameter is unused, but it keeps decode's signature the same as the other
         * packets' decode functions.
         */
        @Suppress("UnusedParameter")
        fun decode(buffer: RegistryFriendlyByteBuf) = OpenAE2CraftingTerminalPacket()
    }
}
