package com.selvomex.cobblemon_smartphone.network.packet

import com.selvomex.cobblemon_smartphone.util.smartphoneResource

import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.resources.ResourceLocation

/**
 * Requests deletion of a comment from a post.
 *
 * @param postId    ID of the post that contains the comment.
 * @param commentId ID of the comment to delete.
 */
class DeleteCommentPacket(
    val postId: Long,
    val commentId: Long
) : CobblemonSmartphoneNetworkPacket<DeleteCommentPacket> {

    companion object {
        val ID = smartphoneResource("delete_comment")

        /**
         * Deserializes the packet from the network buffer.
         *
         * @param buffer The buffer containing encoded data.
         * @return A new DeleteCommentPacket instance.
         */
        fun decode(buffer: RegistryFriendlyByteBuf): DeleteCommentPacket =
            DeleteCommentPacket(
                postId = buffer.readVarLong(),
                commentId = buffer.readVarLong()
            )
    }

    override val id: ResourceLocation = ID

    /**
     * Field order must match decode: postId first, then commentId, since both are bare VarLongs
     * with no tags.
     */
    override fun encode(buffer: RegistryFriendlyByteBuf) {
        // VarLong keeps small IDs short on the wire, but negative values always take the full ten
        // bytes.
        buffer.writeVarLong(postId)
        buffer.writeVarLong(commentId)
    }
}
