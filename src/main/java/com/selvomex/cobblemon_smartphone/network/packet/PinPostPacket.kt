/*
 * Sends one post identifier. encode writes postId as a variable-length long and decode reads it
 * back the same way, so both sides must keep the var-long form.
 */
package com.selvomex.cobblemon_smartphone.network.packet

import com.selvomex.cobblemon_smartphone.util.smartphoneResource

import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.resources.ResourceLocation

class PinPostPacket(
    val postId: Long,
) : CobblemonSmartphoneNetworkPacket<PinPostPacket> {

    override val id: ResourceLocation = ID

    override fun encode(buffer: RegistryFriendlyByteBuf) {
        // Var-long encoding shrinks small values: 5 takes one byte, while any negative id takes
        // the full ten.
        buffer.writeVarLong(postId)
    }

    companion object {
        val ID: ResourceLocation = smartphoneResource("pin_post")

        fun decode(buffer: RegistryFriendlyByteBuf) = PinPostPacket(
            postId = buffer.readVarLong(),
        )
    }
}
