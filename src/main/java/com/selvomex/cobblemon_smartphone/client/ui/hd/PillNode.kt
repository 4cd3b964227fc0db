/*
 * Draws a rounded pill with an optional 11dp icon followed by a bold label. The label is truncated
 * to fit the width that is left. measureContent reserves 15dp for the icon, and renderContent
 * advances by the same 15dp, so the measured and drawn layouts agree. Being active takes priority
 * over hover: it fills the pill with the primary colour and switches the text and icon colours.
 */
package com.selvomex.cobblemon_smartphone.client.ui.hd

import kotlin.math.max

/**
 * Lightweight rounded pill with an optional leading icon.
 */
class PillNode(
    label: String,
    icon: HdIconAtlas.Icon? = null,
    active: Boolean = false,
    fontSizeDp: Float = 8.8f,
    radius: Float = 10f
) : HdNode() {
    var label: String = label
    var icon: HdIconAtlas.Icon? = icon
    var active: Boolean = active
    var fontSizeDp: Float = fontSizeDp
    var radius: Float = radius

    init {
        // The 8dp horizontal and 4dp vertical inset is added around the measured content.
        padding = HdPadding.symmetric(horizontal = 8f, vertical = 4f)
    }

    override fun measureContent(ctx: HdMeasureContext, availContentW: Float, availContentH: Float): Pair<Float, Float> {
        // 15dp covers the 11dp icon drawn in renderContent plus a 4dp gap before the text.
        val iconW = if (icon != null) 15f else 0f
        val textW = HdTextLayout.measureWidthDp(label, fontSizeDp, HdTextLayout.Weight.BOLD, ctx.viewportScale)
        val lineH = HdTextLayout.lineHeightDp(fontSizeDp, HdTextLayout.Weight.BOLD, ctx.viewportScale)
        // A minimum height of 11dp keeps room for the icon even when the font's line is shorter.
        return (iconW + textW) to max(lineH, 11f)
    }

    override fun renderBackground(rc: HdRenderContext) {
        val c = rc.colors
        val hovered = isHovered(rc)
        // An active pill keeps its primary fill while hovered, because active is checked first.
        val bg = when {
            active -> c.primary
            hovered -> c.surfaceHover
            else -> c.surface
        }
        rc.canvas.rect(bounds.x, bounds.y, bounds.width, bounds.height, bg, radius, 0.8f, c.primaryBorder)
    }

    override fun renderContent(rc: HdRenderContext) {
        val c = rc.colors
        val inner = bounds.inset(padding)
        val fg = if (active) c.textPrimary else c.textDark
        val iconFg = if (active) c.textPrimary else c.textDarkMuted
        var curX = inner.x
        val ic = icon
        if (ic != null) {
            // The icon is centred vertically in the inner area. Then curX moves past the same 15dp
            // reserved during measuring.
            rc.canvas.icon(ic, curX, inner.y + (inner.height - 11f) * 0.5f, 11f, iconFg)
            curX += 15f
        }
        val lineH = rc.canvas.lineHeight(fontSizeDp, HdTextLayout.Weight.BOLD)
        // The text may run only to the right inner edge. The width is clamped to 0 so a very
        // narrow pill truncates instead of getting a negative width.
        val maxTxtW = (inner.right - curX).coerceAtLeast(0f)
        val trimmed = rc.canvas.truncate(label, maxTxtW, fontSizeDp, HdTextLayout.Weight.BOLD)
        rc.canvas.text(trimmed, curX, inner.y + (inner.height - lineH) * 0.5f, fontSizeDp, fg, HdTextLayout.Weight.BOLD)
    }
}
