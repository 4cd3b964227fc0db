package com.selvomex.cobblemon_smartphone.network.packet

import com.selvomex.cobblemon_smartphone.util.smartphoneResource
import net.minecraft.network.RegistryFriendlyByteBuf

/**
 * Sent from the client to vote for option [optionIndex] of the poll in post [postId].
 */
class VotePollPacket(
    val postId: Long,
    val optionIndex: Int
) : CobblemonSmartphoneNetworkPacket<VotePollPacket> {
    override val id = ID

    /**
     * Var-length encoding keeps small ids short; decode reads the long before the int, matching
     * this order.
     */
    override fun encode(buffer: RegistryFriendlyByteBuf) {
        buffer.writeVarLong(postId)
        buffer.writeVarInt(optionIndex)
    }

    companion object {
        val ID = smartphoneResource("vote_poll")
        fun decode(buffer: RegistryFriendlyByteBuf) = VotePollPacket(
            buffer.readVarLong(),
            buffer.readVarInt()
        )
    }
}
