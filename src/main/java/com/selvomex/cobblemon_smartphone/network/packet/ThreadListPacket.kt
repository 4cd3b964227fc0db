package com.selvomex.cobblemon_smartphone.network.packet

import com.selvomex.cobblemon_smartphone.social.DmThreadSummary
import com.selvomex.cobblemon_smartphone.util.smartphoneResource
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.resources.ResourceLocation

/**
 * Server -> client: a page of the player's DM threads, the most recent first; [append] for an
 * older page, [hasMore] when still older ones exist.
 */
class ThreadListPacket(
    val threads: List<DmThreadSummary>,
    val hasMore: Boolean,
    val append: Boolean,
) : CobblemonSmartphoneNetworkPacket<ThreadListPacket> {
    override val id: ResourceLocation = ID

    override fun encode(buffer: RegistryFriendlyByteBuf) {
        buffer.writeVarInt(threads.size)
        // Each summary writes itself, and DmThreadSummary.decode must read the same fields.
        threads.forEach { it.encode(buffer) }
        buffer.writeBoolean(hasMore)
        buffer.writeBoolean(append)
    }

    companion object {
        val ID: ResourceLocation = smartphoneResource("thread_list")

        fun decode(buffer: RegistryFriendlyByteBuf): ThreadListPacket {
            // The count is clamped to 0..200 on read. A negative count reads no threads.
            val threads = List(buffer.readVarInt().coerceIn(0, 200)) { DmThreadSummary.decode(buffer) }
            // The flags follow the list, with hasMore before append, matching the constructor
            // order.
            return ThreadListPacket(threads, buffer.readBoolean(), buffer.readBoolean())
        }
    }
}
