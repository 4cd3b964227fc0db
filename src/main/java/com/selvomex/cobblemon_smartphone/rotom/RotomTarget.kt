package com.selvomex.cobblemon_smartphone.rotom

import net.minecraft.nbt.CompoundTag
import java.util.UUID

/**
 * A single Rotom Radar scan target. Stores filter criteria for matching
 * a Cobblemon species and optionally requiring a minimum IV percentage,
 * minimum number of perfect (31) IVs, a specific nature, or shiny.
 */
data class RotomTarget(
    var id: String = UUID.randomUUID().toString(),
    var species: String = "",            // Cobblemon species name
    var minIvPercent: Int = 0,           // 0 = any IV
    var minPerfectIvs: Int = 0,          // 0 = no perfect-IV requirement (0-6)
    var nature: String = "",             // empty = any nature
    var shinyOnly: Boolean = false,
    var enabled: Boolean = true
) {
    /**
     * All fields are written unconditionally, so a saved target round-trips through fromTag
     * unchanged when values are already within range.
     */
    fun toTag(): CompoundTag {
        val tag = CompoundTag()
        tag.putString("id", id)
        tag.putString("species", species)
        tag.putInt("minIvPercent", minIvPercent)
        tag.putInt("minPerfectIvs", minPerfectIvs)
        tag.putString("nature", nature)
        tag.putBoolean("shinyOnly", shinyOnly)
        tag.putBoolean("enabled", enabled)
        return tag
    }

    companion object {
        fun fromTag(tag: CompoundTag): RotomTarget {
            return RotomTarget(
                id = if (tag.contains("id")) tag.getString("id") else UUID.randomUUID().toString(),
                species = if (tag.contains("species")) tag.getString("species") else "",
                minIvPercent = tag.getInt("minIvPercent").coerceIn(0, 100),
                minPerfectIvs = tag.getInt("minPerfectIvs").coerceIn(0, 6),
                nature = if (tag.contains("nature")) tag.getString("nature") else "",
                shinyOnly = tag.getBoolean("shinyOnly"),
                enabled = if (tag.contains("enabled")) tag.getBoolean("enabled") else true
            )
        }
    }
}
