/*
 * Carries a post id and a list of comment views. The id goes out as a var-long, then a var-int
 * count, then each comment, and decode reads them back in that order.
 */
package com.selvomex.cobblemon_smartphone.network.packet

import com.selvomex.cobblemon_smartphone.social.SocialCommentView
import com.selvomex.cobblemon_smartphone.util.smartphoneResource

import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.resources.ResourceLocation

class CommentsListPacket(
    val postId: Long,
    val comments: List<SocialCommentView>,
) : CobblemonSmartphoneNetworkPacket<CommentsListPacket> {

    override val id: ResourceLocation = ID

    override fun encode(buffer: RegistryFriendlyByteBuf) {
        buffer.writeVarLong(postId)
        // The count tells decode how many comments to read. An empty list sends just 0 and decodes
        // to an empty list.
        buffer.writeVarInt(comments.size)
        comments.forEach { it.encode(buffer) }
    }

    companion object {
        val ID: ResourceLocation = smartphoneResource("comments_list")

        fun decode(buffer: RegistryFriendlyByteBuf): CommentsListPacket {
            val postId = buffer.readVarLong()
            val count = buffer.readVarInt()
            // Decodes the comments one after another, so the list keeps the order in which encode
            // wrote them.
            val comments = (0 until count).map { SocialCommentView.decode(buffer) }
            return CommentsListPacket(postId, comments)
        }
    }
}
