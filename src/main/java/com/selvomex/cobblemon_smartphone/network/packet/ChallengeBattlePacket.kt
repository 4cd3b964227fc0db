/*
 * Wraps one target player UUID in a packet with the challenge_battle id. Encode writes only that
 * UUID, and decode builds a fresh packet from it.
 */
package com.selvomex.cobblemon_smartphone.network.packet

import com.selvomex.cobblemon_smartphone.util.smartphoneResource

import java.util.UUID

import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.resources.ResourceLocation

class ChallengeBattlePacket(
    val targetUuid: UUID
) : CobblemonSmartphoneNetworkPacket<ChallengeBattlePacket> {
    override val id: ResourceLocation = ID

    override fun encode(buffer: RegistryFriendlyByteBuf) {
        buffer.writeUUID(targetUuid)
    }

    companion object {
        val ID: ResourceLocation = smartphoneResource("challenge_battle")
        /**
         * Reads the UUID back from the one-field layout that encode produced.
         */
        fun decode(buffer: RegistryFriendlyByteBuf) = ChallengeBattlePacket(buffer.readUUID())
    }
}
