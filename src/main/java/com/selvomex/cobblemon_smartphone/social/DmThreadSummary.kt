/*
 * Describes one row of a player's DM list and moves it over the network. SocialData.summarize
 * builds it on the server, and ThreadSummaryUpdatePacket carries it to the client. The two name
 * getters choose what to show without changing the stored fields.
 */
package com.selvomex.cobblemon_smartphone.social

import net.minecraft.network.RegistryFriendlyByteBuf
import java.util.UUID

/** One line of a player's DM list: the other player, the last message and what is unread. */
data class DmThreadSummary(
    val otherUuid: UUID,
    val otherName: String,
    /** The other player's custom display name; empty means [otherName]. */
    val otherDisplayName: String = "",
    val skinUrl: String? = null,
    val preview: String = "",
    val lastTimestamp: Long = 0L,
    val unreadCount: Int = 0,
) {
    val effectiveOtherName: String get() = otherDisplayName.ifBlank { otherName }

    /**
     * True only when a non-blank display name differs from the account name. If both are "Ash",
     * this is false, even though effectiveOtherName would still give "Ash".
     */
    val hasCustomOtherDisplayName: Boolean
        get() = otherDisplayName.isNotBlank() && otherDisplayName != otherName

    fun encode(buffer: RegistryFriendlyByteBuf) {
        buffer.writeUUID(otherUuid)
        buffer.writeUtf(otherName)
        // The display name is limited to 64 characters here and in decode. Both sides must use the
        // same limit, or a name valid on one side fails to write or read on the other.
        buffer.writeUtf(otherDisplayName, 64)
        buffer.writeBoolean(skinUrl != null)
        skinUrl?.let { buffer.writeUtf(it) }
        buffer.writeUtf(preview)
        buffer.writeLong(lastTimestamp)
        buffer.writeVarInt(unreadCount)
    }

    companion object {
        fun decode(buffer: RegistryFriendlyByteBuf): DmThreadSummary = DmThreadSummary(
            otherUuid = buffer.readUUID(),
            otherName = buffer.readUtf(),
            otherDisplayName = buffer.readUtf(64),
            skinUrl = if (buffer.readBoolean()) buffer.readUtf() else null,
            preview = buffer.readUtf(),
            lastTimestamp = buffer.readLong(),
            unreadCount = buffer.readVarInt(),
        )
    }
}
