/*
 * Sends one social profile view together with a list of post views as a single packet. encode
 * writes the profile, then the post count as a VarInt, then each post. decode reads these fields
 * in the same order, so encode and decode must change together.
 */
package com.selvomex.cobblemon_smartphone.network.packet

import com.selvomex.cobblemon_smartphone.social.SocialPostView
import com.selvomex.cobblemon_smartphone.social.SocialProfileView
import com.selvomex.cobblemon_smartphone.util.smartphoneResource
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.resources.ResourceLocation

class ProfileResponsePacket(
    val profile: SocialProfileView,
    val posts: List<SocialPostView>,
) : CobblemonSmartphoneNetworkPacket<ProfileResponsePacket> {
    override val id: ResourceLocation = ID

    override fun encode(buffer: RegistryFriendlyByteBuf) {
        profile.encode(buffer)
        // The count prefix tells decode how many post records follow. For example, three posts are
        // written as 3 followed by three encoded posts.
        buffer.writeVarInt(posts.size)
        posts.forEach { it.encode(buffer) }
    }

    companion object {
        val ID: ResourceLocation = smartphoneResource("profile_response")

        fun decode(buffer: RegistryFriendlyByteBuf): ProfileResponsePacket {
            val profile = SocialProfileView.decode(buffer)
            // The received post count is clamped to at most 200
            val postCount = buffer.readVarInt().coerceIn(0, 200)
            // List builds exactly postCount entries and decodes each post in sequence from the
            // buffer. A received count of 250 therefore yields 200 decoded posts.
            val posts = List(postCount) { SocialPostView.decode(buffer) }
            return ProfileResponsePacket(profile, posts)
        }
    }
}
