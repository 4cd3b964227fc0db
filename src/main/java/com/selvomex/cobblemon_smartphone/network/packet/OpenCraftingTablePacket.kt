/*
 * A marker packet with no fields: it is recognized by ID alone, and its encode and decode agree on
 * an empty body.
 */
package com.selvomex.cobblemon_smartphone.network.packet

import com.selvomex.cobblemon_smartphone.util.smartphoneResource
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.resources.ResourceLocation

class OpenCraftingTablePacket : CobblemonSmartphoneNetworkPacket<OpenCraftingTablePacket> {

    override val id: ResourceLocation get() = ID

    override fun encode(buffer: RegistryFriendlyByteBuf) {
        // No payload
    }

    companion object {
        val ID: ResourceLocation = smartphoneResource("open_crafting_table")

        /**
         * The class holds no state, so every instance is equivalent and a new one is returned
         * without reading.
         */
        fun decode(buffer: RegistryFriendlyByteBuf): OpenCraftingTablePacket {
            return OpenCraftingTablePacket()
        }
    }
}
