/*
 * Carries one trainer's social card as seen by a particular viewer and sends it over a network
 * buffer. The server builds it from a profile with of, and the client rebuilds it with decode.
 * encode and decode must keep the same field order, with a boolean written before the optional
 * skin URL so that null can be sent.
 */
package com.selvomex.cobblemon_smartphone.social

import com.selvomex.cobblemon_smartphone.CobblemonSmartphone

import java.util.UUID

import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.server.MinecraftServer

data class SocialTrainerSummary(
    val uuid: UUID,
    val name: String,
    val status: String = "",
    val bannerType: String = "",
    val isOnline: Boolean = false,
    val isFollowedByMe: Boolean = false,
    val isFollowingMe: Boolean = false,
    val skinUrl: String? = null,
    val displayName: String = "",
) {
    val isMutualFollow: Boolean get() = isFollowedByMe && isFollowingMe
    /**
     * Falls back to the account name when no display name is set.
     */
    val effectiveDisplayName: String get() = displayName.ifBlank { name }
    val hasCustomDisplayName: Boolean get() = displayName.isNotBlank() && displayName != name

    fun encode(buffer: RegistryFriendlyByteBuf) {
        buffer.writeUUID(uuid)
        buffer.writeUtf(name)
        buffer.writeUtf(status)
        buffer.writeUtf(bannerType)
        buffer.writeBoolean(isOnline)
        buffer.writeBoolean(isFollowedByMe)
        buffer.writeBoolean(isFollowingMe)
        // This flag tells decode whether a URL string follows, so both sides must keep it right
        // before the URL.
        buffer.writeBoolean(skinUrl != null)
        if (skinUrl != null) buffer.writeUtf(skinUrl)
        // The 64-character cap matches the limit that decode passes to readUtf.
        buffer.writeUtf(displayName, 64)
    }

    companion object {
        /**
         * Follow flags are from the viewer's side: the viewer in the profile's followers means the
         * viewer follows this trainer. With no server, no skin URL is resolved, and the display
         * name is kept without checking the config switch.
         */
        fun of(
            profile: SocialProfile,
            viewerUuid: UUID,
            isOnline: Boolean,
            server: MinecraftServer? = null,
        ) = SocialTrainerSummary(
            uuid = profile.uuid,
            name = profile.name,
            status = profile.status,
            bannerType = profile.bannerType,
            isOnline = isOnline,
            isFollowedByMe = viewerUuid in profile.followers,
            isFollowingMe = viewerUuid in profile.following,
            skinUrl = server?.let { SkinUrlResolver.resolve(it, profile.uuid) },
            displayName = if (server == null || CobblemonSmartphone.config.social.allowCustomDisplayNames)
                profile.displayName else "",
        )

        fun decode(buffer: RegistryFriendlyByteBuf): SocialTrainerSummary {
            val uuid = buffer.readUUID()
            val name = buffer.readUtf()
            val status = buffer.readUtf()
            val bannerType = buffer.readUtf()
            val isOnline = buffer.readBoolean()
            val isFollowedByMe = buffer.readBoolean()
            val isFollowingMe = buffer.readBoolean()
            // This mirrors encode: the URL string is read only when the flag was true.
            val skinUrl = if (buffer.readBoolean()) buffer.readUtf() else null
            val displayName = buffer.readUtf(64)
            return SocialTrainerSummary(uuid, name, status, bannerType, isOnline,
                isFollowedByMe, isFollowingMe, skinUrl, displayName)
        }
    }
}
