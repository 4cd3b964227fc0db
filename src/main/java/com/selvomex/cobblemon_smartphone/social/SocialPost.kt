/*
 * Holds one feed post and converts it to and from NBT. toNbt leaves out the attachment, photo and
 * poll keys when they are null, and fromNbt reads the same keys back, so the key names in both
 * methods must stay in step.
 */
package com.selvomex.cobblemon_smartphone.social

import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.ListTag
import net.minecraft.nbt.NbtUtils
import net.minecraft.nbt.Tag
import java.util.UUID

/** A post on the social feed, as SocialData stores it. */
data class SocialPost(
    val id: Long,
    val authorUuid: UUID,
    val authorName: String,
    val text: String,
    val timestamp: Long,
    val attachment: PokemonAttachment? = null,
    val photo: SocialPhotoRef? = null,
    val likes: MutableSet<UUID> = mutableSetOf(),
    val comments: MutableList<SocialComment> = mutableListOf(),
    val poll: SocialPoll? = null,
) {
    /**
     * Because likes is a set, a player counts at most once however often they are added.
     */
    fun isLikedBy(uuid: UUID): Boolean = uuid in likes

    fun toNbt(): CompoundTag = CompoundTag().apply {
        putLong("id", this@SocialPost.id)
        putUUID("author", authorUuid)
        putString("author_name", authorName)
        putString("text", text)
        putLong("timestamp", timestamp)
        attachment?.let { put("attachment", it.toNbt()) }
        photo?.let { put("photo", it.toNbt()) }
        // Each like is written as a UUID int array, and fromNbt asks for exactly that tag type, so
        // changing this encoding would make saved posts load with no likes.
        put("likes", ListTag().apply { likes.forEach { add(NbtUtils.createUUID(it)) } })
        put("comments", ListTag().apply { comments.forEach { add(it.toNbt()) } })
        poll?.let { put("poll", it.toNbt()) }
    }

    companion object {
        /** Null without an author; unreadable likes, comments or parts are dropped. */
        fun fromNbt(tag: CompoundTag): SocialPost? {
            if (!tag.hasUUID("author")) return null
            // getList gives an empty list when the stored element type differs, so a mismatched
            // list loads as empty instead of failing.
            val likes = tag.getList("likes", Tag.TAG_INT_ARRAY.toInt())
            val comments = tag.getList("comments", Tag.TAG_COMPOUND.toInt())
            // A missing id or timestamp reads as 0 and a missing name or text as an empty string;
            // comments whose fromNbt returns null are skipped.
            return SocialPost(
                id = tag.getLong("id"),
                authorUuid = tag.getUUID("author"),
                authorName = tag.getString("author_name"),
                text = tag.getString("text"),
                timestamp = tag.getLong("timestamp"),
                attachment = if (tag.contains("attachment")) PokemonAttachment.fromNbt(tag.getCompound("attachment")) else null,
                photo = if (tag.contains("photo")) SocialPhotoRef.fromNbt(tag.getCompound("photo")) else null,
                likes = likes.mapNotNull { runCatching { NbtUtils.loadUUID(it) }.getOrNull() }.toMutableSet(),
                comments = List(comments.size) { SocialComment.fromNbt(comments.getCompound(it)) }.filterNotNull().toMutableList(),
                poll = if (tag.contains("poll")) SocialPoll.fromNbt(tag.getCompound("poll")) else null,
            )
        }
    }
}
