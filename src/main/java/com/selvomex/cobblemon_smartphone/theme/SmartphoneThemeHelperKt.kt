@file:JvmName("SmartphoneThemeHelperKt")

package com.selvomex.cobblemon_smartphone.theme

import net.minecraft.core.component.DataComponents
import net.minecraft.nbt.CompoundTag
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.component.CustomData

/**
 * Gets the current theme from the smartphone's custom data.
 * @return The theme ID, or null if not set
 */
fun ItemStack.getTheme(): String? {
    val customData = this.get(DataComponents.CUSTOM_DATA) ?: return null
    // copyTag returns a copy, so reading from it never alters the stack's stored data.
    val nbt = customData.copyTag()
    // The theme tag wins; the wallpaper tag is read only when the theme tag is absent or blank.
    return nbt.getString(SmartphoneThemeHelper.THEME_TAG).takeIf { it.isNotBlank() }
        ?: nbt.getString(SmartphoneThemeHelper.WALLPAPER_TAG).takeIf { it.isNotBlank() }
}

/**
 * Sets the theme in the smartphone's custom data.
 * @param themeId The theme ID to set
 */
fun ItemStack.setTheme(themeId: String) {
    val customData = this.get(DataComponents.CUSTOM_DATA)
    // Existing custom data is copied so other keys on the stack are kept.
    val nbt = customData?.copyTag() ?: CompoundTag()
    nbt.putString(SmartphoneThemeHelper.THEME_TAG, themeId)
    // Both keys get the same id so readers of either tag agree.
    nbt.putString(SmartphoneThemeHelper.WALLPAPER_TAG, themeId)
    // Setting a fresh CustomData is required because edits to the copied tag alone never reach the
    // stack.
    this.set(DataComponents.CUSTOM_DATA, CustomData.of(nbt))
}

/** The same in plain form, as the Settings screen calls it. */
@JvmName("setThemeOf")
fun setTheme(stack: ItemStack, themeId: String) = stack.setTheme(themeId)
