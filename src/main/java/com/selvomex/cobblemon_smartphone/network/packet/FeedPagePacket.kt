/*
 * Sends one page of social posts and two flags. encode writes a count, then each post through
 * SocialPostView's own encoding, then hasMore and append. decode has to read in exactly that
 * order, because the flags sit after a post section whose length varies.
 */
package com.selvomex.cobblemon_smartphone.network.packet

import com.selvomex.cobblemon_smartphone.social.SocialPostView
import com.selvomex.cobblemon_smartphone.util.smartphoneResource

import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.resources.ResourceLocation

class FeedPagePacket(
    val posts: List<SocialPostView>,
    val hasMore: Boolean,
    val append: Boolean
) : CobblemonSmartphoneNetworkPacket<FeedPagePacket> {

    override val id: ResourceLocation = ID

    override fun encode(buffer: RegistryFriendlyByteBuf) {
        // Unlike the screen-action packet, the post count has no cap.
        buffer.writeVarInt(posts.size)
        posts.forEach { it.encode(buffer) }
        buffer.writeBoolean(hasMore)
        buffer.writeBoolean(append)
    }

    companion object {
        val ID: ResourceLocation = smartphoneResource("feed_page")

        fun decode(buffer: RegistryFriendlyByteBuf): FeedPagePacket {
            val count = buffer.readVarInt()
            // Posts are read one after another from the buffer. A count of 0 gives an empty list.
            val posts = (0 until count).map { SocialPostView.decode(buffer) }
            // Kotlin evaluates named arguments in the order they are written, so hasMore is read
            // before append, matching the order in encode.
            return FeedPagePacket(
                posts = posts,
                hasMore = buffer.readBoolean(),
                append = buffer.readBoolean()
            )
        }
    }
}
