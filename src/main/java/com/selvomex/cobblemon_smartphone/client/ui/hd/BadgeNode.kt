/*
 * Draws a compact rounded label. measureContent sizes an optional fixed 9.5 dp icon beside bold
 * text, renderBackground fills the bounds with a color from the override or the variant, and
 * renderContent lays out icon then text left to right inside the padded bounds. Both passes share
 * the icon size and the 3.5 dp icon-to-text gap, so changing one without the other makes the drawn
 * content drift from the measured width.
 */
package com.selvomex.cobblemon_smartphone.client.ui.hd

/**
 * A small pill-shaped badge with an optional icon and a bold label.
 */
class BadgeNode(
    var label: String,
    var icon: HdIconAtlas.Icon? = null,
    var variant: Variant = Variant.PRIMARY,
    /** Override background color; if null, derives from variant */
    var customBg: HdColorSpec? = null,
    /** Override text color */
    var customTextColor: HdColorSpec? = null,
    /** Font size in dp */
    var fontSizeDp: Float = 7.8f,
    /** Corner radius in dp */
    var radius: Float = 9f
) : HdNode() {

    enum class Variant {
        PRIMARY, SUCCESS, WARNING, DANGER, NEUTRAL, GOLD
    }

    init {
        padding = HdPadding.symmetric(6.5f, 2.5f)
    }

    override fun measureContent(
        ctx: HdMeasureContext,
        availContentW: Float,
        availContentH: Float
    ): Pair<Float, Float> {
        val iconSize = 9.5f
        // The 3.5 dp gap counts only when both an icon and a label exist, so an icon with text
        // takes 13 dp before the text width.
        val iconW = if (icon != null) iconSize + if (label.isNotEmpty()) 3.5f else 0f else 0f
        val textW = if (label.isNotEmpty()) {
            HdTextLayout.measureWidthDp(label, fontSizeDp, HdTextLayout.Weight.BOLD, ctx.viewportScale)
        } else 0f
        val lineH = HdTextLayout.lineHeightDp(fontSizeDp, HdTextLayout.Weight.BOLD, ctx.viewportScale)
        // Height is the taller of the bold line height and the icon, so an icon-only badge is
        // still 9.5 dp tall.
        val h = maxOf(lineH, if (icon != null) iconSize else 0f)
        return (iconW + textW) to h
    }

    override fun renderBackground(rc: HdRenderContext) {
        val c = rc.colors

        // A non-null customBg wins over every variant; WARNING uses a fixed constant instead of a
        // palette entry.
        val bg = customBg?.resolve(c) ?: when (variant) {
            Variant.PRIMARY -> c.primary
            Variant.SUCCESS -> c.success
            Variant.WARNING -> 0xFFD97706.toInt()
            Variant.DANGER -> c.danger
            Variant.NEUTRAL -> c.surfaceAlt
            Variant.GOLD -> c.gold
        }
        // Only NEUTRAL takes the palette border, and all other variants share one fixed border
        // constant.
        val border = if (variant == Variant.NEUTRAL) c.primaryBorder else 0x33FFFFFF

        rc.canvas.rect(
            bounds.x, bounds.y, bounds.width, bounds.height,
            color = bg,
            radius = radius,
            borderW = 0.7f,
            borderColor = border
        )
    }

    override fun renderContent(rc: HdRenderContext) {
        val c = rc.colors
        val inner = bounds.inset(padding)

        val fg = customTextColor?.resolve(c) ?: when (variant) {
            Variant.NEUTRAL -> c.textDark
            Variant.GOLD -> 0xFF1B1917.toInt()
            else -> c.textPrimary
        }

        val iconSize = 9.5f
        var curX: Float
        curX = inner.x

        // Icon
        icon?.let {
            rc.canvas.icon(
                icon = it, x = curX,
                y = inner.y + (inner.height - iconSize) * 0.5f,
                size = iconSize, color = fg
            )
            curX += iconSize + 3.5f
        }

        // Label (vertically centered, truncated to the remaining width)
        if (label.isNotEmpty()) {
            val lineH = rc.canvas.lineHeight(fontSizeDp, HdTextLayout.Weight.BOLD)
            // Truncation shortens the label only when the final bounds are narrower than measured,
            // and the width is clamped so it never goes negative.
            val maxTxtW = (inner.right - curX).coerceAtLeast(0f)
            val trimmed = rc.canvas.truncate(label, maxTxtW, fontSizeDp, HdTextLayout.Weight.BOLD)
            rc.canvas.text(
                text = trimmed, x = curX,
                y = inner.y + (inner.height - lineH) * 0.5f,
                sizeDp = fontSizeDp, color = fg, weight = HdTextLayout.Weight.BOLD
            )
        }
    }
}
