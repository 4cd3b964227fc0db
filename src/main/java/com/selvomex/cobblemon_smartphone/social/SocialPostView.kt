package com.selvomex.cobblemon_smartphone.social

import com.selvomex.cobblemon_smartphone.CobblemonSmartphone
import java.util.UUID
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.server.MinecraftServer

/**
 * Client-side projection of a [SocialPost] for a single viewer, carrying
 * `likeCount` and `likedByMe` instead of the full like set.
 */
data class SocialPostView(
    val id: Long,
    val authorUuid: UUID,
    val authorName: String,
    val text: String,
    val timestamp: Long,
    val attachment: PokemonAttachment?,
    val photo: SocialPhotoRef?,
    val likeCount: Int,
    val likedByMe: Boolean,
    /** Author skin URL. Null when no server was available to resolve it. */
    val skinUrl: String? = null,
    /** Snapshot count of comments on this post. */
    val commentCount: Int = 0,
    /** Embedded poll, if the author attached one to this post. */
    val poll: SocialPollView? = null,
    /** Author's current status. Empty = no status. */
    val authorStatus: String = "",
    /** Author's custom display name. Empty means: render [authorName] instead. */
    val authorDisplayName: String = "",
) {
    /** Display name for the author: custom one when set, else their native username. */
    val effectiveAuthorName: String
        get() = authorDisplayName.ifBlank { authorName }

    /** True when the custom display name is set and differs from the username. */
    val hasCustomAuthorDisplayName: Boolean
        get() = authorDisplayName.isNotBlank() && authorDisplayName != authorName

    /**
     * of builds a view for one viewer; with a server it adds profile data, a skin URL and the
     * config check, and without one those fields keep their defaults.
     */
    companion object {
        fun of(
            post: SocialPost,
            viewer: UUID,
            server: MinecraftServer? = null,
        ): SocialPostView {
            // Author profile metadata (status and display name), only available server-side.
            val profile = server?.let { SocialData.get(it).findProfile(post.authorUuid) }
            // Without a server, custom display names are allowed; otherwise the config decides.
            val allowCustom = server?.let {
                CobblemonSmartphone.config.social.allowCustomDisplayNames
            } ?: true
            return SocialPostView(
                id = post.id,
                authorUuid = post.authorUuid,
                authorName = post.authorName,
                text = post.text,
                timestamp = post.timestamp,
                attachment = post.attachment,
                photo = post.photo,
                likeCount = post.likes.size,
                likedByMe = post.isLikedBy(viewer),
                skinUrl = server?.let { SkinUrlResolver.resolve(it, post.authorUuid) },
                commentCount = post.comments.size,
                poll = post.poll?.let { SocialPollView.of(it, viewer) },
                authorStatus = profile?.status.orEmpty(),
                // With the config flag off the display name is always sent empty.
                authorDisplayName = if (allowCustom) profile?.displayName.orEmpty() else "",
            )
        }

        /**
         * Reads fields in the same order encode writes them; each optional value is preceded by a
         * boolean presence flag, and each list by a VarInt count.
         */
        fun decode(buffer: RegistryFriendlyByteBuf): SocialPostView {
            val id = buffer.readVarLong()
            val authorUuid = buffer.readUUID()
            val authorName = buffer.readUtf()
            val text = buffer.readUtf()
            val timestamp = buffer.readLong()
            val attachment = if (buffer.readBoolean()) {
                // Kotlin evaluates named arguments in the order they are written, so this argument
                // order is the wire order and must stay aligned with the writes in encode, not
                // with the PokemonAttachment constructor.
                PokemonAttachment(
                    species = buffer.readUtf(),
                    aspects = (0 until buffer.readVarInt()).map { buffer.readUtf() }.toSet(),
                    level = buffer.readVarInt(),
                    nickname = if (buffer.readBoolean()) buffer.readUtf() else null,
                    ivs = (0 until buffer.readVarInt()).map { buffer.readVarInt() },
                    evs = (0 until buffer.readVarInt()).map { buffer.readVarInt() },
                    gender = if (buffer.readBoolean()) buffer.readUtf() else null,
                    ability = if (buffer.readBoolean()) buffer.readUtf() else null,
                    nature = if (buffer.readBoolean()) buffer.readUtf() else null,
                    types = (0 until buffer.readVarInt()).map { buffer.readUtf() },
                )
            } else null
            val photo = if (buffer.readBoolean()) {
                SocialPhotoRef(buffer.readUUID(), buffer.readVarInt(), buffer.readVarInt())
            } else null
            // Only the count crosses the wire; the full like set stays server-side, and likedByMe
            // is computed per viewer in of.
            val likeCount = buffer.readVarInt()
            val likedByMe = buffer.readBoolean()
            // Optional skin URL, guarded by a presence flag.
            val skinUrl = if (buffer.readBoolean()) buffer.readUtf() else null
            val commentCount = buffer.readVarInt()
            val poll = if (buffer.readBoolean()) SocialPollView.decode(buffer) else null
            // Always present on the wire with no presence flag; an empty string stands for no
            // status.
            val authorStatus = buffer.readUtf()
            // Empty string means "no custom display name" so the renderer
            // falls back to [authorName] without a separate boolean flag on the wire.
            val authorDisplayName = buffer.readUtf(64)
            return SocialPostView(
                id, authorUuid, authorName, text, timestamp, attachment, photo,
                likeCount, likedByMe, skinUrl, commentCount, poll,
                authorStatus, authorDisplayName,
            )
        }
    }

    /**
     * Field order and encoding here must mirror decode exactly, because the buffer has no field
     * tags; adding, removing or reordering a write without the matching read shifts every later
     * field on the client.
     */
    fun encode(buffer: RegistryFriendlyByteBuf) {
        buffer.writeVarLong(id)
        buffer.writeUUID(authorUuid)
        buffer.writeUtf(authorName)
        buffer.writeUtf(text)
        // A fixed eight-byte long, unlike the VarLong id, so any timestamp value costs the same
        // size.
        buffer.writeLong(timestamp)
        buffer.writeBoolean(attachment != null)
        attachment?.let { pokemon ->
            buffer.writeUtf(pokemon.species)
            buffer.writeVarInt(pokemon.aspects.size)
            pokemon.aspects.forEach { buffer.writeUtf(it) }
            buffer.writeVarInt(pokemon.level)
            buffer.writeBoolean(pokemon.nickname != null)
            pokemon.nickname?.let { buffer.writeUtf(it) }
            // An empty list writes only a zero count, which decode turns back into an empty list.
            buffer.writeVarInt(pokemon.ivs.size); pokemon.ivs.forEach { buffer.writeVarInt(it) }
            buffer.writeVarInt(pokemon.evs.size); pokemon.evs.forEach { buffer.writeVarInt(it) }
            buffer.writeBoolean(pokemon.gender != null); pokemon.gender?.let { buffer.writeUtf(it) }
            buffer.writeBoolean(pokemon.ability != null); pokemon.ability?.let { buffer.writeUtf(it) }
            buffer.writeBoolean(pokemon.nature != null); pokemon.nature?.let { buffer.writeUtf(it) }
            buffer.writeVarInt(pokemon.types.size); pokemon.types.forEach { buffer.writeUtf(it) }
        }
        buffer.writeBoolean(photo != null)
        // Width and height use VarInt, so small dimensions such as 128 fit in two bytes.
        photo?.let { ref ->
            buffer.writeUUID(ref.id)
            buffer.writeVarInt(ref.width)
            buffer.writeVarInt(ref.height)
        }
        buffer.writeVarInt(likeCount)
        buffer.writeBoolean(likedByMe)
        buffer.writeBoolean(skinUrl != null)
        skinUrl?.let { buffer.writeUtf(it) }
        buffer.writeVarInt(commentCount)
        buffer.writeBoolean(poll != null)
        poll?.encode(buffer)
        // Written unconditionally, so an empty status still costs a length prefix.
        buffer.writeUtf(authorStatus)
        // The 64-character cap must match the readUtf(64) limit in decode; writeUtf rejects a
        // longer string on the sending side, and a larger cap on only one side breaks decoding.
        buffer.writeUtf(authorDisplayName, 64)
    }
}
