/*
 * Bundles what HD drawing code receives together: canvas, GUI graphics, theme colors, state store
 * and pointer position in dp; viewportScale reads the canvas viewport's scale.
 */
package com.selvomex.cobblemon_smartphone.client.ui.hd

import com.selvomex.cobblemon_smartphone.theme.SmartphoneThemeColors

import net.minecraft.client.gui.GuiGraphics

data class HdRenderContext(
    val canvas: HdCanvas,
    val guiGraphics: GuiGraphics,
    val colors: SmartphoneThemeColors,
    val state: HdStateStore,
    val mouseDpX: Float,
    val mouseDpY: Float,
    val isModalOverlayOpen: Boolean = false,
) {
    val viewportScale: Float
        get() = canvas.viewport.scale
}
