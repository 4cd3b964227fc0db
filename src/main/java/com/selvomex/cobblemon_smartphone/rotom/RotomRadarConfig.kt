/*
 * Holds one player's Rotom Radar settings and converts them to and from a Minecraft NBT compound.
 * toTag writes every field, plus a "targets" list built from each target's own tag. The
 * companion's fromTag reads the same keys back and falls back to the constructor defaults for any
 * key that is missing, so partial or older saves still load. The display mode is stored as an int,
 * clamped when read, and taken from the legacy "showCuriosityText" boolean when no mode key
 * exists.
 */
package com.selvomex.cobblemon_smartphone.rotom

import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.ListTag
import net.minecraft.nbt.Tag

/**
 * Full per-player Rotom Radar configuration.
 */
data class RotomRadarConfig(
    var enabled: Boolean = true,
    var shinyAlert: Boolean = true,
    var targetAlert: Boolean = true,
    var soundAlert: Boolean = true,
    val targets: MutableList<RotomTarget> = mutableListOf(),
    var autoScanPokedex: Boolean = true,
    var language: String = "en",
    var scanDisplayMode: Int = DISPLAY_FULL,
    var hudTracker: Boolean = true,
    var invertCameraDirection: Boolean = false,
    var autoAdjustDirection: Boolean = true
) {
    /** Curiosity/journal flavour text — shown only in FULL mode. */
    val showCuriosityText: Boolean get() = scanDisplayMode == DISPLAY_FULL
    /** True only in BRIEF mode. */
    val isBriefMode: Boolean get() = scanDisplayMode == DISPLAY_BRIEF
    /** True only in NONE (silent) mode. */
    val isSilentMode: Boolean get() = scanDisplayMode == DISPLAY_NONE

    /**
     * No "showCuriosityText" key is written here, so a tag produced by this method always reaches
     * fromTag's first mode branch.
     */
    fun toTag(): CompoundTag {
        val tag = CompoundTag()
        tag.putBoolean("enabled", enabled)
        tag.putBoolean("shinyAlert", shinyAlert)
        tag.putBoolean("targetAlert", targetAlert)
        tag.putBoolean("soundAlert", soundAlert)
        tag.putBoolean("autoScanPokedex", autoScanPokedex)
        tag.putString("language", language)
        tag.putInt("scanDisplayMode", scanDisplayMode)
        tag.putBoolean("hudTracker", hudTracker)
        tag.putBoolean("invertCameraDirection", invertCameraDirection)
        tag.putBoolean("autoAdjustDirection", autoAdjustDirection)
        // Targets are written in list order, and fromTag appends them back in that same order.
        val list = ListTag()
        for (t in targets) list.add(t.toTag())
        tag.put("targets", list)
        return tag
    }

    /**
     * fromTag clamps the mode with coerceIn(DISPLAY_FULL, DISPLAY_NONE), so these values must stay
     * contiguous with FULL lowest and NONE highest.
     */
    companion object {
        const val DISPLAY_FULL = 0
        const val DISPLAY_BRIEF = 1
        const val DISPLAY_NONE = 2

        fun fromTag(tag: CompoundTag): RotomRadarConfig {
            val mode = when {
                // Out-of-range stored values are clamped: 5 becomes DISPLAY_NONE (2) and -1
                // becomes DISPLAY_FULL (0).
                tag.contains("scanDisplayMode") -> tag.getInt("scanDisplayMode").coerceIn(DISPLAY_FULL, DISPLAY_NONE)
                // Migrate legacy showCuriosityText: true→FULL, false→BRIEF
                tag.contains("showCuriosityText") -> if (tag.getBoolean("showCuriosityText")) DISPLAY_FULL else DISPLAY_BRIEF
                else -> DISPLAY_FULL
            }
            // Each contains check is needed because getBoolean returns false for a missing key,
            // which would silently switch off flags that default to true.
            val config = RotomRadarConfig(
                enabled = if (tag.contains("enabled")) tag.getBoolean("enabled") else true,
                shinyAlert = if (tag.contains("shinyAlert")) tag.getBoolean("shinyAlert") else true,
                targetAlert = if (tag.contains("targetAlert")) tag.getBoolean("targetAlert") else true,
                soundAlert = if (tag.contains("soundAlert")) tag.getBoolean("soundAlert") else true,
                autoScanPokedex = if (tag.contains("autoScanPokedex")) tag.getBoolean("autoScanPokedex") else true,
                language = if (tag.contains("language")) tag.getString("language") else "en",
                scanDisplayMode = mode,
                hudTracker = if (tag.contains("hudTracker")) tag.getBoolean("hudTracker") else true,
                invertCameraDirection = if (tag.contains("invertCameraDirection")) tag.getBoolean("invertCameraDirection") else false,
                autoAdjustDirection = if (tag.contains("autoAdjustDirection")) tag.getBoolean("autoAdjustDirection") else true
            )
            // A "targets" entry of any type other than a list is ignored, and each element is read
            // as a compound.
            if (tag.contains("targets", Tag.TAG_LIST.toInt())) {
                val list = tag.getList("targets", Tag.TAG_COMPOUND.toInt())
                for (i in 0 until list.size) {
                    config.targets.add(RotomTarget.fromTag(list.getCompound(i)))
                }
            }
            return config
        }
    }
}
