/*
 * Defines a packet with no payload: encode writes nothing and decode ignores the buffer, so the ID
 * alone identifies the request.
 */
package com.selvomex.cobblemon_smartphone.network.packet

import com.selvomex.cobblemon_smartphone.util.smartphoneResource

import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.resources.ResourceLocation

class DefuseRotomPacket() : CobblemonSmartphoneNetworkPacket<DefuseRotomPacket> {
    companion object {
        val ID = smartphoneResource("defuse_rotom")
        fun decode(buffer: RegistryFriendlyByteBuf) = DefuseRotomPacket()
    }

    override val id: ResourceLocation = ID

    /**
     * Writes no bytes, so decode must read none to keep both sides in step.
     */
    override fun encode(buffer: RegistryFriendlyByteBuf) {}
}
