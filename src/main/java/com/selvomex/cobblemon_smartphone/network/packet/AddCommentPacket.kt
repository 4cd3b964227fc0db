/*
 * Carries a comment's text and the numeric id of the post it belongs to. Encode writes a
 * variable-length long and then a string capped at 1024, and decode reads them back in that order.
 */
package com.selvomex.cobblemon_smartphone.network.packet

import com.selvomex.cobblemon_smartphone.util.smartphoneResource
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.resources.ResourceLocation

class AddCommentPacket(
    val postId: Long,
    val text: String
) : CobblemonSmartphoneNetworkPacket<AddCommentPacket> {

    override val id: ResourceLocation = ID

    companion object {
        val ID = smartphoneResource("add_comment")

        /**
         * The read order must match encode, or the post id and the text would be read from the
         * wrong bytes.
         */
        fun decode(buffer: RegistryFriendlyByteBuf) = AddCommentPacket(
            buffer.readVarLong(),
            buffer.readUtf(1024)
        )
    }

    override fun encode(buffer: RegistryFriendlyByteBuf) {
        buffer.writeVarLong(postId)
        // Uses the same 1024 limit that decode passes to readUtf.
        buffer.writeUtf(text, 1024)
    }
}
