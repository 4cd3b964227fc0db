/*
 * Describes one smartphone skin: its display name, optional model and texture overrides, the
 * colours it applies to, and its unlock requirements. A null override leaves the caller to use the
 * colour's or theme's own asset.
 */
package com.selvomex.cobblemon_smartphone.skin

import com.selvomex.cobblemon_smartphone.item.SmartphoneColor
import net.minecraft.network.chat.Component
import net.minecraft.resources.ResourceLocation

data class SmartphoneSkin(
    val id: String,
    val name: Component,
    val handModel: ResourceLocation? = null,
    val rotomModel: ResourceLocation? = null,
    val inventoryModel: ResourceLocation? = null,
    val frameTexture: ResourceLocation? = null,
    val largeFrameTexture: ResourceLocation? = null,
    val allowedColors: Set<String> = emptySet(),
    val locked: Boolean = false,
    val requiredUpgrade: String? = null
) {
    /**
     * An empty set or "*" accepts every colour. Otherwise the lowercased modelName must appear, so
     * an entry "Red" never matches while "red" does.
     */
    fun supportsColor(color: SmartphoneColor): Boolean = allowedColors.isEmpty() ||
        allowedColors.contains("*") ||
        allowedColors.contains(color.modelName.lowercase())

    companion object {
        const val DEFAULT_ID = "cobblemon_smartphone:default"

        // Has no overrides and no colour limits, so every resolve with it falls back to colour and
        // theme assets.
        val DEFAULT = SmartphoneSkin(
            id = DEFAULT_ID,
            name = Component.translatable("cobblemon_smartphone.skin.default")
        )
    }
}
