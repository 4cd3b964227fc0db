/*
 * Sends a deletedId together with an optional post. encode writes the id as a VarLong, then a
 * boolean that says whether a post follows, then the post's own encoding only when one is present.
 * decode uses that boolean to decide whether to read a post.
 */
package com.selvomex.cobblemon_smartphone.network.packet

import com.selvomex.cobblemon_smartphone.social.SocialPostView
import com.selvomex.cobblemon_smartphone.util.smartphoneResource

import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.resources.ResourceLocation

class FeedPostUpdatePacket(
    val deletedId: Long,
    val post: SocialPostView?
) : CobblemonSmartphoneNetworkPacket<FeedPostUpdatePacket> {

    override val id: ResourceLocation = ID

    override fun encode(buffer: RegistryFriendlyByteBuf) {
        buffer.writeVarLong(deletedId)
        // This flag is the only way decode can tell whether post bytes follow. Leaving it out
        // would misalign the rest of the read.
        buffer.writeBoolean(post != null)
        post?.encode(buffer)
    }

    companion object {
        val ID: ResourceLocation = smartphoneResource("feed_post_update")

        fun decode(buffer: RegistryFriendlyByteBuf): FeedPostUpdatePacket {
            val deletedId = buffer.readVarLong()
            // Reading the post only when the flag is true mirrors the null-safe post?.encode call
            // in encode.
            val post = if (buffer.readBoolean()) SocialPostView.decode(buffer) else null
            return FeedPostUpdatePacket(deletedId = deletedId, post = post)
        }
    }
}
