/*
 * Holds one report filed by a player against a social target and converts it to and from an NBT
 * compound for saving. toNbt writes each field under a fixed key, and fromNbt reads the same keys
 * back.
 */
package com.selvomex.cobblemon_smartphone.social

import java.util.UUID

import net.minecraft.nbt.CompoundTag

data class SocialReport(
    val id: Long,
    val targetType: ReportTargetType,
    val targetId: Long,
    val reporterUuid: UUID,
    val reporterName: String,
    val targetAuthorUuid: UUID,
    val reason: String,
    val timestamp: Long
) {
    fun toNbt(): CompoundTag = CompoundTag().apply {
        // The label is needed because inside apply a bare id would resolve against the CompoundTag
        // receiver first.
        putLong("id", this@SocialReport.id)
        putString("type", targetType.name)
        putLong("target_id", targetId)
        putUUID("reporter_uuid", reporterUuid)
        putString("reporter_name", reporterName)
        putUUID("author_uuid", targetAuthorUuid)
        putString("reason", reason)
        putLong("timestamp", timestamp)
    }

    companion object {
        fun fromNbt(tag: CompoundTag): SocialReport? {
            // Without both UUIDs no report can be rebuilt, so null is returned and the caller must
            // skip this tag.
            if (!tag.hasUUID("reporter_uuid") || !tag.hasUUID("author_uuid")) return null
            // An unknown or missing type name falls back to POST instead of failing, and other
            // absent keys read as zero or an empty string.
            return SocialReport(
                id = tag.getLong("id"),
                targetType = runCatching { ReportTargetType.valueOf(tag.getString("type")) }
                    .getOrDefault(ReportTargetType.POST),
                targetId = tag.getLong("target_id"),
                reporterUuid = tag.getUUID("reporter_uuid"),
                reporterName = tag.getString("reporter_name"),
                targetAuthorUuid = tag.getUUID("author_uuid"),
                reason = tag.getString("reason"),
                timestamp = tag.getLong("timestamp"),
            )
        }
    }
}
