/*
 * Carries one social session's state between sides: its id, participant UUIDs, an active flag, an
 * anchor point, a horizontal direction, a pattern seed and a duration in ticks. The encode method
 * writes the fields in a fixed order, and the companion decode reads them back in that same order.
 * A change to either method must be matched in the other.
 */
package com.selvomex.cobblemon_smartphone.network.packet

import com.selvomex.cobblemon_smartphone.util.smartphoneResource
import java.util.UUID
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.resources.ResourceLocation

class SyncRotomSocialSessionPacket(
    val sessionId: UUID,
    val participants: List<UUID>,
    val active: Boolean,
    val anchorX: Double,
    val anchorY: Double,
    val anchorZ: Double,
    val dirX: Double,
    val dirZ: Double,
    val patternSeed: Int,
    val durationTicks: Int
) : CobblemonSmartphoneNetworkPacket<SyncRotomSocialSessionPacket> {
    override val id: ResourceLocation = ID

    override fun encode(buffer: RegistryFriendlyByteBuf) {
        buffer.writeUUID(sessionId)
        // The list size goes out as a VarInt ahead of the UUIDs, so decode knows how many to read.
        // For example, three participants become the VarInt 3 followed by three UUIDs.
        buffer.writeVarInt(participants.size)
        participants.forEach { buffer.writeUUID(it) }
        buffer.writeBoolean(active)
        buffer.writeDouble(anchorX)
        buffer.writeDouble(anchorY)
        buffer.writeDouble(anchorZ)
        buffer.writeDouble(dirX)
        buffer.writeDouble(dirZ)
        buffer.writeInt(patternSeed)
        buffer.writeInt(durationTicks)
    }

    companion object {
        val ID = smartphoneResource("sync_rotom_social_session")

        fun decode(buffer: RegistryFriendlyByteBuf): SyncRotomSocialSessionPacket {
            val sessionId = buffer.readUUID()
            val count = buffer.readVarInt()
            val participants = ArrayList<UUID>(count)
            repeat(count) { participants.add(buffer.readUUID()) }
            // Kotlin evaluates these arguments left to right. The reads therefore follow the write
            // order of encode: the boolean, then the five doubles (anchorX, anchorY, anchorZ,
            // dirX, dirZ), then patternSeed and durationTicks.
            return SyncRotomSocialSessionPacket(
                sessionId,
                participants,
                buffer.readBoolean(),
                buffer.readDouble(),
                buffer.readDouble(),
                buffer.readDouble(),
                buffer.readDouble(),
                buffer.readDouble(),
                buffer.readInt(),
                buffer.readInt()
            )
        }
    }
}
