/*
 * Carries one page of a direct-message thread to the client. It writes the other player's UUID and
 * name, then a count of messages, with each message encoding itself, and ends with the hasMore and
 * append flags. Decode reads the same order. It clamps the message count it reads to 0..200.
 */
package com.selvomex.cobblemon_smartphone.network.packet

import com.selvomex.cobblemon_smartphone.social.DmMessage
import com.selvomex.cobblemon_smartphone.util.smartphoneResource
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.resources.ResourceLocation
import java.util.UUID

/**
 * Server -> client: a page of the thread with [otherUuid] (shown as [otherName]), oldest first;
 * [append] for an older page, [hasMore] when still older messages exist.
 */
class ThreadPagePacket(
    val otherUuid: UUID,
    val otherName: String,
    val messages: List<DmMessage>,
    val hasMore: Boolean,
    val append: Boolean,
) : CobblemonSmartphoneNetworkPacket<ThreadPagePacket> {
    override val id: ResourceLocation = ID

    /**
     * Order: other player's UUID, name, message count, messages, hasMore, append.
     */
    override fun encode(buffer: RegistryFriendlyByteBuf) {
        buffer.writeUUID(otherUuid)
        // The name has no explicit limit, so it gets the default maximum for writeUtf.
        buffer.writeUtf(otherName)
        buffer.writeVarInt(messages.size)
        messages.forEach { it.encode(buffer) }
        buffer.writeBoolean(hasMore)
        buffer.writeBoolean(append)
    }

    companion object {
        val ID: ResourceLocation = smartphoneResource("thread_page")

        fun decode(buffer: RegistryFriendlyByteBuf): ThreadPagePacket {
            val otherUuid = buffer.readUUID()
            val otherName = buffer.readUtf()
            // The count is clamped to 0..200, so a count of -5 reads no messages.
            val messages = List(buffer.readVarInt().coerceIn(0, 200)) { DmMessage.decode(buffer) }
            // The two flags come after the messages, hasMore first and then append, the same order
            // that encode wrote them.
            return ThreadPagePacket(otherUuid, otherName, messages, buffer.readBoolean(), buffer.readBoolean())
        }
    }
}
