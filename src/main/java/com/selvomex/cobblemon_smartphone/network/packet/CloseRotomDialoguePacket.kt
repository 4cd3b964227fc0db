/*
 * Defines a packet with no payload under the close_rotom_dialogue id, so its arrival alone is the
 * whole message.
 */
package com.selvomex.cobblemon_smartphone.network.packet

import com.selvomex.cobblemon_smartphone.util.smartphoneResource

import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.resources.ResourceLocation

class CloseRotomDialoguePacket: CobblemonSmartphoneNetworkPacket<CloseRotomDialoguePacket> {
    override val id: ResourceLocation = ID

    /**
     * Writes nothing, and decode likewise ignores the buffer and just returns a new instance.
     */
    override fun encode(buffer: RegistryFriendlyByteBuf) { }

    companion object {
        val ID: ResourceLocation = smartphoneResource("close_rotom_dialogue")
        fun decode(@Suppress("UNUSED_PARAMETER") buffer: RegistryFriendlyByteBuf) = CloseRotomDialoguePacket()
    }
}
