/*
 * A packet with an empty payload whose meaning lies entirely in its ID; encode writes no bytes and
 * decode consumes none.
 */
package com.selvomex.cobblemon_smartphone.network.packet

import com.selvomex.cobblemon_smartphone.util.smartphoneResource
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.resources.ResourceLocation

class OpenEnderChestPacket : CobblemonSmartphoneNetworkPacket<OpenEnderChestPacket> {

    override val id: ResourceLocation get() = ID

    override fun encode(buffer: RegistryFriendlyByteBuf) {
        // No payload
    }

    companion object {
        /**
         * Every instance reports this same value through its id getter.
         */
        val ID: ResourceLocation = smartphoneResource("open_enderchest")

        fun decode(buffer: RegistryFriendlyByteBuf): OpenEnderChestPacket {
            return OpenEnderChestPacket()
        }
    }
}
