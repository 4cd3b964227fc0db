package com.selvomex.cobblemon_smartphone.skin

import com.selvomex.cobblemon_smartphone.item.SmartphoneColor
import com.selvomex.cobblemon_smartphone.theme.SmartphoneTheme
import com.selvomex.cobblemon_smartphone.theme.SmartphoneThemeHelper
import com.selvomex.cobblemon_smartphone.util.SmartphoneHelper
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.item.ItemStack

object SmartphoneSkinHelper {
    const val SKIN_TAG = "cobblemon_smartphone:skin"
    const val SHORT_SKIN_TAG = "smartphone_skin"
    const val UNLOCKED_SKINS_TAG = "cobblemon_smartphone:unlocked_skins"

    fun resolveSkin(stack: ItemStack?): SmartphoneSkin {
        // Falls back from the given stack to the context phone, then to the client player's phone;
        // all may be null.
        val effectiveStack = stack
            ?: SmartphoneHelper.getContextSmartphone()
            ?: SmartphoneThemeHelper.getClientPlayerProvider()
                ?.invoke()
                ?.let(SmartphoneHelper::getSmartphone)

        // An id is passed to the registry as-is; with no stack or no stored id, the default skin
        // is used.
        effectiveStack?.let { getSkinId(it) }?.let { return SmartphoneSkinRegistry.getSkin(it) }
        return SmartphoneSkin.DEFAULT
    }

    @JvmStatic
    fun resolveHandModel(stack: ItemStack, color: SmartphoneColor, isRotom: Boolean): ResourceLocation {
        val skin = resolveSkin(stack)
        // An unsupported color or a missing skin model falls through to the color's own model.
        if (skin.supportsColor(color)) {
            val skinModel = if (isRotom) skin.rotomModel else skin.handModel
            if (skinModel != null) return skinModel
        }

        return if (isRotom) color.rotomModelPath else color.handModelPath
    }

    @JvmStatic
    fun resolveInventoryModel(stack: ItemStack, color: SmartphoneColor): ResourceLocation? {
        val skin = resolveSkin(stack)
        // Null means no override, leaving the caller to use its usual inventory model.
        if (!skin.supportsColor(color)) return null
        return skin.inventoryModel
    }

    fun resolveFrameTexture(stack: ItemStack?, theme: SmartphoneTheme, color: SmartphoneColor): ResourceLocation {
        val skin = resolveSkin(stack)
        // Skin textures apply only for supported colors; otherwise the theme's texture for this
        // color is used.
        if (skin.supportsColor(color) && skin.frameTexture != null) return skin.frameTexture
        return theme.getFrameTexture(color.smallScreenTexture)
    }

    fun resolveLargeFrameTexture(stack: ItemStack?, theme: SmartphoneTheme, color: SmartphoneColor): ResourceLocation {
        val skin = resolveSkin(stack)
        if (skin.supportsColor(color) && skin.largeFrameTexture != null) return skin.largeFrameTexture
        return theme.getLargeFrameTexture(color.largeScreenTexture)
    }
}
