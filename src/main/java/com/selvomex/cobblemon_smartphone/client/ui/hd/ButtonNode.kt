/*
 * Draws a clickable button whose content, an optional icon and a bold label, is centered inside
 * the padded bounds. measureContent reports the natural content size, renderBackground picks a
 * fill and border from the variant, the enabled flag and hover state, and renderContent centers
 * icon and text using the same 5 dp gap as the measurement. Disabled buttons skip hover styling
 * and refuse mouse presses before the base class sees them.
 */
package com.selvomex.cobblemon_smartphone.client.ui.hd

/**
 * A button node — icon + bold label, background varies by [Variant].
 */
class ButtonNode(
    var label: String = "",
    var icon: HdIconAtlas.Icon? = null,
    var variant: Variant = Variant.PRIMARY,
    var fontSizeDp: Float = 9.5f,
    var iconSizeDp: Float = 12f,
    var radius: Float = 9f,
    /** Whether the button is enabled; disabled buttons are greyed out */
    var enabled: Boolean = true
) : HdNode() {

    enum class Variant {
        PRIMARY,
        SECONDARY,  // navy
        SURFACE,    // light surface
        DANGER,
        GHOST       // transparent, tinted on hover
    }

    init {
        padding = HdPadding.symmetric(10f, 5f)
    }

    override fun measureContent(
        ctx: HdMeasureContext,
        availContentW: Float,
        availContentH: Float
    ): Pair<Float, Float> {
        // The 5 dp gap is added only when an icon and a label are both present, so a 12 dp icon
        // with text adds 17 dp before the text width.
        val iconW = if (icon != null) iconSizeDp + if (label.isNotEmpty()) 5f else 0f else 0f
        val textW = if (label.isNotEmpty()) {
            HdTextLayout.measureWidthDp(label, fontSizeDp, HdTextLayout.Weight.BOLD, ctx.viewportScale)
        } else 0f
        val lineH = HdTextLayout.lineHeightDp(fontSizeDp, HdTextLayout.Weight.BOLD, ctx.viewportScale)
        val contentH = maxOf(lineH, if (icon != null) iconSizeDp else 0f)
        return (iconW + textW) to contentH
    }

    override fun renderBackground(rc: HdRenderContext) {
        val c = rc.colors
        // Hover is ignored while disabled, so a disabled button never shows its hover color.
        val hovered = enabled && isHovered(rc)

        // Every variant except GHOST checks the disabled state first, so the disabled fill
        // overrides hover; GHOST has no disabled fill.
        val bgColor = when (variant) {
            Variant.PRIMARY -> when {
                !enabled -> c.buttonDisabledBg
                hovered -> c.primaryHover
                else -> c.primary
            }
            Variant.SECONDARY -> when {
                !enabled -> c.buttonDisabledBg
                hovered -> c.primary
                else -> c.headerNavyLight
            }
            Variant.SURFACE -> when {
                !enabled -> c.buttonDisabledBg
                hovered -> c.surfaceHover
                else -> c.surface
            }
            Variant.DANGER -> when {
                !enabled -> c.buttonDisabledBg
                hovered -> HdColors.mix(c.danger, 0xFFFFFFFF.toInt(), 0.15f)
                else -> c.danger
            }
            Variant.GHOST -> if (hovered) 0x22FFFFFF else 0x00000000
        }

        val borderColor = when (variant) {
            Variant.SECONDARY -> 0x33FFFFFF
            Variant.SURFACE -> c.primaryBorder
            Variant.GHOST -> 0x00000000
            else -> 0x00000000
        }
        // A zero border color means no border at all, which here covers PRIMARY, DANGER and GHOST.
        val borderWidth = if (borderColor != 0) 0.8f else 0f

        // The top byte is read as alpha, so a fully transparent GHOST button that is not hovered
        // skips drawing entirely.
        if ((bgColor ushr 24 and 0xFF) > 0 || borderWidth > 0f) {
            rc.canvas.rect(
                bounds.x, bounds.y, bounds.width, bounds.height,
                color = bgColor,
                radius = radius,
                borderW = borderWidth,
                borderColor = borderColor
            )
        }
    }

    override fun renderContent(rc: HdRenderContext) {
        val c = rc.colors
        val inner = bounds.inset(padding)
        val textCol = if (!enabled) c.textMuted
        else if (variant == Variant.SURFACE) c.textDark
        else c.textPrimary

        val textW = if (label.isNotEmpty())
            rc.canvas.measureText(label, fontSizeDp, HdTextLayout.Weight.BOLD)
        else 0f
        val iconW = if (icon != null) iconSizeDp else 0f
        val gap = if (icon != null && label.isNotEmpty()) 5f else 0f
        val totalW = iconW + gap + textW

        // Centers the combined run horizontally: with a 60 dp inner width and 12 + 5 + 30 dp of
        // content, drawing starts 6.5 dp from the inner left edge. The label is not truncated
        // here.
        val startX = inner.x + (inner.width - totalW) * 0.5f
        var curX = startX

        // Icon (centered vertically)
        icon?.let {
            rc.canvas.icon(
                icon = it,
                x = curX,
                y = inner.y + (inner.height - iconSizeDp) * 0.5f,
                size = iconSizeDp,
                color = textCol
            )
            curX += iconW + gap
        }

        // Label
        if (label.isNotEmpty()) {
            val lineH = rc.canvas.lineHeight(fontSizeDp, HdTextLayout.Weight.BOLD)
            rc.canvas.text(
                text = label,
                x = curX,
                y = inner.y + (inner.height - lineH) * 0.5f,
                sizeDp = fontSizeDp,
                color = textCol,
                weight = HdTextLayout.Weight.BOLD
            )
        }
    }

    /**
     * Returning false for a disabled button leaves the press unhandled, while an enabled one
     * defers to the base node's handling.
     */
    override fun onMouseDown(dpX: Float, dpY: Float, button: Int, state: HdStateStore): Boolean {
        if (!enabled) return false
        return super.onMouseDown(dpX, dpY, button, state)
    }
}
