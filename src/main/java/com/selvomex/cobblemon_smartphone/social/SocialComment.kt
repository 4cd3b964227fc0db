/*
 * Writes a comment to NBT under fixed keys and reads it back, with fromNbt giving null for tags
 * that lack an author UUID.
 */
package com.selvomex.cobblemon_smartphone.social

import net.minecraft.nbt.CompoundTag
import java.util.UUID

/**
 * A comment on a [SocialPost].
 */
data class SocialComment(
    val id: Long,
    val postId: Long,
    val authorUuid: UUID,
    val authorName: String,
    val text: String,
    val timestamp: Long,
) {
    fun toNbt(): CompoundTag = CompoundTag().apply {
        // The qualified this picks the comment's id rather than a member of the tag that apply
        // receives.
        putLong(ID_KEY, this@SocialComment.id)
        putLong(POST_ID_KEY, postId)
        putUUID(AUTHOR_UUID_KEY, authorUuid)
        putString(AUTHOR_NAME_KEY, authorName)
        putString(TEXT_KEY, text)
        putLong(TIMESTAMP_KEY, timestamp)
    }

    companion object {
        /**
         * These keys are shared by toNbt and fromNbt, so renaming one breaks reading stored
         * comments.
         */
        private const val ID_KEY = "id"
        private const val POST_ID_KEY = "post_id"
        private const val AUTHOR_UUID_KEY = "author"
        private const val AUTHOR_NAME_KEY = "author_name"
        private const val TEXT_KEY = "text"
        private const val TIMESTAMP_KEY = "timestamp"

        fun fromNbt(tag: CompoundTag): SocialComment? {
            // Only the author UUID is required; any other missing key reads back as 0 or an empty
            // string.
            if (!tag.hasUUID(AUTHOR_UUID_KEY)) return null
            return SocialComment(
                id = tag.getLong(ID_KEY),
                postId = tag.getLong(POST_ID_KEY),
                authorUuid = tag.getUUID(AUTHOR_UUID_KEY),
                authorName = tag.getString(AUTHOR_NAME_KEY),
                text = tag.getString(TEXT_KEY),
                timestamp = tag.getLong(TIMESTAMP_KEY),
            )
        }
    }
}
