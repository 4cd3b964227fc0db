package com.selvomex.cobblemon_smartphone.social

import com.selvomex.cobblemon_smartphone.CobblemonSmartphone
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.server.MinecraftServer
import java.util.UUID

/**
 * Comment payload sent to clients. Each comment optionally carries the author's skin URL
 * (resolved server-side).
 * [authorDisplayName] carries the per-player custom display name when set and the config
 * permits it.
 */
data class SocialCommentView(
    val id: Long,
    val postId: Long,
    val authorUuid: UUID,
    val authorName: String,
    val text: String,
    val timestamp: Long,
    val skinUrl: String? = null,
    val authorDisplayName: String = "",
) {
    /** Effective name rendered in the UI (custom name when set, otherwise [authorName]). */
    val effectiveAuthorName: String
        get() = authorDisplayName.ifBlank { authorName }

    /** True when a non-blank custom name differs from the Mojang name. */
    val hasCustomAuthorDisplayName: Boolean
        get() = authorDisplayName.isNotBlank() && authorDisplayName != authorName

    fun encode(buffer: RegistryFriendlyByteBuf) {
        buffer.writeVarLong(id)
        buffer.writeVarLong(postId)
        buffer.writeUUID(authorUuid)
        buffer.writeUtf(authorName)
        buffer.writeUtf(text)
        buffer.writeLong(timestamp)
        // The presence flag must precede the optional URL so decode knows whether to read it;
        // decode must consume fields in exactly this order.
        buffer.writeBoolean(skinUrl != null)
        skinUrl?.let { buffer.writeUtf(it) }
        // Capped at 64 characters on both sides; a longer name fails to encode, and the same limit
        // is enforced when reading.
        buffer.writeUtf(authorDisplayName, 64)
    }

    companion object {
        /**
         * Builds a view for [comment], optionally resolving the author skin and custom display
         * name. Custom display names are only loaded when [server] is provided and
         * [SocialConfig.allowCustomDisplayNames] is enabled; otherwise [authorDisplayName] stays
         * blank and the UI falls back to [authorName].
         */
        fun of(comment: SocialComment, server: MinecraftServer? = null): SocialCommentView {
            // With no server, nothing is looked up anyway, so the config is only consulted when a
            // server exists.
            val allowDisplayName = server == null ||
                CobblemonSmartphone.config.social.allowCustomDisplayNames
            // Both conditions are needed: the config flag alone would still reach SocialData
            // without a server, and an unknown profile or absent name yields a blank string.
            val displayName = if (allowDisplayName && server != null) {
                SocialData.get(server).findProfile(comment.authorUuid)?.displayName ?: ""
            } else {
                ""
            }
            return SocialCommentView(
                id = comment.id,
                postId = comment.postId,
                authorUuid = comment.authorUuid,
                authorName = comment.authorName,
                text = comment.text,
                timestamp = comment.timestamp,
                skinUrl = server?.let { SkinUrlResolver.resolve(it, comment.authorUuid) },
                authorDisplayName = displayName,
            )
        }

        /**
         * Reads mirror encode field for field; a mismatch in order or width, such as the
         * fixed-width timestamp against a VarLong, would misalign every following value.
         */
        fun decode(buffer: RegistryFriendlyByteBuf): SocialCommentView {
            val id = buffer.readVarLong()
            val postId = buffer.readVarLong()
            val authorUuid = buffer.readUUID()
            val authorName = buffer.readUtf()
            val text = buffer.readUtf()
            val timestamp = buffer.readLong()
            val hasSkin = buffer.readBoolean()
            val skinUrl = if (hasSkin) buffer.readUtf() else null
            val authorDisplayName = buffer.readUtf(64)
            return SocialCommentView(id, postId, authorUuid, authorName, text, timestamp, skinUrl, authorDisplayName)
        }
    }
}
