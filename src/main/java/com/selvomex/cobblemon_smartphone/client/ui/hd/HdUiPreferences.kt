/*
 * Holds the UI style, the social HD flag and the user scale, backed by a preferences tag on the
 * current player when that player implements PreferencesSaver. Each getter returns the in-memory
 * override first, then the saved tag value, then a default (PIXEL, false, 1). Each setter sets the
 * override, and writes to the tag only when such a player exists, so a value set without one is
 * kept only in memory. The override fields are never cleared except by resetOverridesForTest, so
 * once set they shadow the tag.
 */
package com.selvomex.cobblemon_smartphone.client.ui.hd

import com.selvomex.cobblemon_smartphone.util.PreferencesSaver

import kotlin.math.roundToInt

import net.minecraft.client.Minecraft

object HdUiPreferences {

    private const val PREF_SOCIAL_HD = "cobblemonsmartphone_social_hd"
    private const val PREF_HD_SCALE = "cobblemonsmartphone_hd_scale"
    private const val PREF_UI_STYLE = "cobblemonsmartphone_ui_style"

    private var socialHdOverride: Boolean? = null
    private var scaleOverride: Float? = null
    private var styleOverride: HdUiStyle? = null

    var uiStyle: HdUiStyle
        get() {
            styleOverride?.let { return it }
            // runCatching turns an exception while reaching the player into the same fallback as
            // having no saver, so the style reads as PIXEL.
            val saver = runCatching { Minecraft.getInstance()?.player }.getOrNull() as? PreferencesSaver
                ?: return HdUiStyle.PIXEL
            val tag = saver.`cobblemonsmartphone$getSavedPreferences`()
            val raw = if (tag.contains(PREF_UI_STYLE)) tag.getString(PREF_UI_STYLE) else ""
            // Any stored value other than hd, compared case-insensitively, and a missing key both
            // read as PIXEL.
            return if (raw.equals("hd", ignoreCase = true)) HdUiStyle.HD else HdUiStyle.PIXEL
        }
        set(value) {
            styleOverride = value
            val saver = runCatching { Minecraft.getInstance()?.player }.getOrNull() as? PreferencesSaver ?: return
            val tag = saver.`cobblemonsmartphone$getSavedPreferences`()
            // Stored as the lowercase enum name, for example hd, which the getter matches
            // case-insensitively.
            tag.putString(PREF_UI_STYLE, value.name.lowercase())
        }

    fun toggleUiStyle(): HdUiStyle {
        val next = if (uiStyle == HdUiStyle.PIXEL) HdUiStyle.HD else HdUiStyle.PIXEL
        uiStyle = next
        return next
    }

    fun isHdStyle(): Boolean = uiStyle == HdUiStyle.HD

    /**
     * Clears only the in-memory overrides; values already written to the player tag stay.
     */
    internal fun resetOverridesForTest() {
        socialHdOverride = null
        scaleOverride = null
        styleOverride = null
    }

    var isSocialHdEnabled: Boolean
        get() {
            socialHdOverride?.let { return it }
            val saver = runCatching { Minecraft.getInstance()?.player }.getOrNull() as? PreferencesSaver ?: return false
            val tag = saver.`cobblemonsmartphone$getSavedPreferences`()
            return if (tag.contains(PREF_SOCIAL_HD)) tag.getBoolean(PREF_SOCIAL_HD) else false
        }
        set(value) {
            socialHdOverride = value
            val saver = runCatching { Minecraft.getInstance()?.player }.getOrNull() as? PreferencesSaver ?: return
            saver.`cobblemonsmartphone$getSavedPreferences`().putBoolean(PREF_SOCIAL_HD, value)
        }

    var userScale: Float
        get() {
            scaleOverride?.let { return it }
            val saver = runCatching { Minecraft.getInstance()?.player }.getOrNull() as? PreferencesSaver ?: return 1f
            val tag = saver.`cobblemonsmartphone$getSavedPreferences`()
            val raw = if (tag.contains(PREF_HD_SCALE)) tag.getFloat(PREF_HD_SCALE) else 1f
            // Saved values are clamped on read as well, so a tag holding an out-of-range scale
            // still yields a value within the viewport limits.
            return raw.coerceIn(HdViewport.MIN_USER_SCALE, HdViewport.MAX_USER_SCALE)
        }
        set(value) {
            // Clamp to the allowed range and snap to 0.05 steps
            val clamped = (value.coerceIn(HdViewport.MIN_USER_SCALE, HdViewport.MAX_USER_SCALE) * 20f).roundToInt() / 20f
            // Example: 1.234 times 20 is 24.68, which rounds to 25, giving 1.25 if that lies
            // within the limits.
            scaleOverride = clamped
            val saver = runCatching { Minecraft.getInstance()?.player }.getOrNull() as? PreferencesSaver ?: return
            saver.`cobblemonsmartphone$getSavedPreferences`().putFloat(PREF_HD_SCALE, clamped)
        }

    /**
     * The returned value is the clamped, snapped scale, which may differ from the old scale plus
     * delta.
     */
    fun adjustUserScale(delta: Float): Float {
        userScale += delta
        return userScale
    }
}
