/*
 * Wraps one target player UUID in a packet with the challenge_trade id, and encodes and decodes
 * only that field.
 */
package com.selvomex.cobblemon_smartphone.network.packet

import com.selvomex.cobblemon_smartphone.util.smartphoneResource

import java.util.UUID

import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.resources.ResourceLocation

class ChallengeTradePacket(
    val targetUuid: UUID,
) : CobblemonSmartphoneNetworkPacket<ChallengeTradePacket> {
    override val id: ResourceLocation = ID

    override fun encode(buffer: RegistryFriendlyByteBuf) {
        buffer.writeUUID(targetUuid)
    }

    companion object {
        /**
         * The byte layout is the same as ChallengeBattlePacket's, so only this id lets a receiver
         * tell the two apart.
         */
        val ID: ResourceLocation = smartphoneResource("challenge_trade")
        fun decode(buffer: RegistryFriendlyByteBuf) = ChallengeTradePacket(buffer.readUUID())
    }
}
