/*
 * A packet with an empty payload, identified by ID; because encode writes zero bytes, decode
 * ignores its buffer and builds a new instance.
 */
package com.selvomex.cobblemon_smartphone.network.packet

import com.selvomex.cobblemon_smartphone.util.smartphoneResource
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.resources.ResourceLocation

class OpenCobblenavPokenavPacket : CobblemonSmartphoneNetworkPacket<OpenCobblenavPokenavPacket> {

    override val id: ResourceLocation get() = ID

    override fun encode(buffer: RegistryFriendlyByteBuf) {
        // No payload
    }

    companion object {
        /**
         * The id getter of every instance shares this one value, so it is all that distinguishes
         * the packet.
         */
        val ID: ResourceLocation = smartphoneResource("open_cobblenav_pokenav")

        fun decode(buffer: RegistryFriendlyByteBuf): OpenCobblenavPokenavPacket {
            return OpenCobblenavPokenavPacket()
        }
    }
}
