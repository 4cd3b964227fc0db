package com.selvomex.cobblemon_smartphone.theme

import com.cobblemon.mod.common.api.gui.blitk
import com.selvomex.cobblemon_smartphone.CobblemonSmartphone
import net.minecraft.client.gui.GuiGraphics

/**
 * Utility class for rendering smartphone themes.
 */
object SmartphoneThemeRenderer {
    const val SCREEN_WIDTH = 131
    const val SCREEN_HEIGHT = 207
    /**
     * Only the width grows for the large screen; the height is shared with SCREEN_HEIGHT.
     */
    const val LARGE_SCREEN_WIDTH = 211
    const val LARGE_SCREEN_HEIGHT = 207

    /**
     * Renders the default wallpaper.
     *
     * @param guiGraphics The graphics context
     * @param theme The theme to render
     * @param screenX X position
     * @param screenY Y position
     */
    fun renderTheme(guiGraphics: GuiGraphics, theme: SmartphoneTheme, screenX: Int, screenY: Int) {
        val poseStack = guiGraphics.pose()
        try {
            blitk(
                matrixStack = poseStack,
                texture = theme.wallpaper,
                x = screenX,
                y = screenY,
                height = SCREEN_HEIGHT,
                width = SCREEN_WIDTH
            )
        } catch (e: Exception) {
            CobblemonSmartphone.LOGGER.warn("Failed to render theme wallpaper {}: {}", theme.wallpaper, e.message)
            // Fallback to default wallpaper
            blitk(
                matrixStack = poseStack,
                texture = SmartphoneTheme.DEFAULT_WALLPAPER,
                x = screenX,
                y = screenY,
                height = SCREEN_HEIGHT,
                width = SCREEN_WIDTH
            )
        }
    }

    /**
     * Renders the large wallpaper.
     *
     * @param guiGraphics The graphics context
     * @param theme The theme to render
     * @param screenX X position
     * @param screenY Y position
     */
    fun renderLargeTheme(guiGraphics: GuiGraphics, theme: SmartphoneTheme, screenX: Int, screenY: Int) {
        val poseStack = guiGraphics.pose()
        // Resolved once outside the try so the warning logs the same texture that failed.
        val texture = theme.getLargeWallpaperTexture()
        try {
            blitk(
                matrixStack = poseStack,
                texture = texture,
                x = screenX,
                y = screenY,
                height = SCREEN_HEIGHT,
                width = LARGE_SCREEN_WIDTH
            )
        } catch (e: Exception) {
            CobblemonSmartphone.LOGGER.warn("Failed to render large theme wallpaper {}: {}", texture, e.message)
            // Fallback to default large wallpaper
            blitk(
                matrixStack = poseStack,
                texture = SmartphoneTheme.DEFAULT_LARGE_WALLPAPER,
                x = screenX,
                y = screenY,
                height = SCREEN_HEIGHT,
                width = LARGE_SCREEN_WIDTH
            )
        }
    }

    /**
     * Renders a theme preview.
     *
     * @param guiGraphics The graphics context
     * @param theme The theme to render
     * @param x X position
     * @param y Y position
     * @param width Render width (scaled)
     * @param height Render height (scaled)
     */
    fun renderPreview(
        guiGraphics: GuiGraphics,
        theme: SmartphoneTheme,
        x: Int,
        y: Int,
        width: Int,
        height: Int
    ) {
        val poseStack = guiGraphics.pose()
        poseStack.pushPose()
        poseStack.translate(x.toFloat(), y.toFloat(), 0f)
        // Scales the full-size wallpaper to the requested box, e.g. width 65 gives 65/131, roughly
        // 0.5 horizontally.
        poseStack.scale(width.toFloat()/SCREEN_WIDTH.toFloat(), height.toFloat()/SCREEN_HEIGHT.toFloat(), 1f)
        // Drawing at 0,0 relies on the translate above to place the preview at x,y.
        try {
            blitk(
                matrixStack = poseStack,
                texture = theme.wallpaper,
                x = 0,
                y = 0,
                height = SCREEN_HEIGHT,
                width = SCREEN_WIDTH
            )
        } catch (e: Exception) {
            CobblemonSmartphone.LOGGER.warn("Failed to render theme preview {}: {}", theme.wallpaper, e.message)
            // Fallback to default wallpaper
            blitk(
                matrixStack = poseStack,
                texture = SmartphoneTheme.DEFAULT_WALLPAPER,
                x = 0,
                y = 0,
                height = SCREEN_HEIGHT,
                width = SCREEN_WIDTH
            )
        }
        // Must run after both the normal and the fallback path; if the fallback blit itself
        // throws, this pop is skipped and the pose stack stays pushed.
        poseStack.popPose()
    }
}
