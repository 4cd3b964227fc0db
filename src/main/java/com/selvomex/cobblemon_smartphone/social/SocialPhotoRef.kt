package com.selvomex.cobblemon_smartphone.social

import net.minecraft.nbt.CompoundTag
import java.util.UUID

/** A photo stored by SocialPhotoManager, as posts and messages point at it. */
data class SocialPhotoRef(val id: UUID, val width: Int, val height: Int) {
    fun toNbt(): CompoundTag = CompoundTag().apply {
        putUUID("id", this@SocialPhotoRef.id)
        putInt("width", width)
        putInt("height", height)
    }

    companion object {
        /**
         * Null without an id; a missing width or height reads as 0.
         */
        fun fromNbt(tag: CompoundTag): SocialPhotoRef? =
            if (!tag.hasUUID("id")) null else SocialPhotoRef(tag.getUUID("id"), tag.getInt("width"), tag.getInt("height"))
    }
}
