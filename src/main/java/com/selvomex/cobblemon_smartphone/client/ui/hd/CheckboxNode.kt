/*
 * Draws an 11 dp square box followed by a medium-weight label, and reports presses through a
 * callback rather than changing its own state. The box's fill and border depend on enabled,
 * checked and hover, in that priority, and a checkmark is drawn over the box when checked. The
 * owner must set checked after onToggle fires for the change to show.
 */
package com.selvomex.cobblemon_smartphone.client.ui.hd

/**
 * A checkbox node — a small square with a checkmark icon when checked,
 * followed by a label text.
 */
class CheckboxNode(
    var label: String,
    var checked: Boolean = false,
    var enabled: Boolean = true,
    var fontSizeDp: Float = 8.8f,
    /** Called when the checkbox is toggled */
    var onToggle: ((Boolean) -> Unit)? = null
) : HdNode() {

    init {
        padding = HdPadding.symmetric(2f, 2f)
    }

    override fun measureContent(
        ctx: HdMeasureContext,
        availContentW: Float,
        availContentH: Float
    ): Pair<Float, Float> {
        val boxSize = 11f
        val textW = HdTextLayout.measureWidthDp(label, fontSizeDp, HdTextLayout.Weight.MEDIUM, ctx.viewportScale)
        val lineH = HdTextLayout.lineHeightDp(fontSizeDp, HdTextLayout.Weight.MEDIUM, ctx.viewportScale)
        // Width adds a 6 dp gap between box and label; height is at least 12 dp, one more than the
        // box.
        return (boxSize + 6f + textW) to maxOf(boxSize + 1f, lineH)
    }

    override fun renderContent(rc: HdRenderContext) {
        val c = rc.colors
        val inner = bounds.inset(padding)

        val boxSize = 11f
        val boxY = inner.y + (inner.height - boxSize) * 0.5f

        val hovered = enabled && isHovered(rc)
        val boxBg = when {
            !enabled -> c.buttonDisabledBg
            checked -> c.primary
            hovered -> c.surfaceHover
            else -> c.surface
        }
        val borderColor = when {
            !enabled -> c.textMuted
            !checked && !hovered -> c.primaryBorder
            else -> c.primary
        }

        rc.canvas.rect(
            inner.x, boxY, boxSize, boxSize,
            color = boxBg,
            radius = 3f,
            borderW = 0.9f,
            borderColor = borderColor
        )

        if (checked) {
            // An 8 dp icon inset 1.5 dp on each side fills the 11 dp box exactly (1.5 + 8 + 1.5).
            rc.canvas.icon(
                HdIconAtlas.Icon.CHECK,
                inner.x + 1.5f, boxY + 1.5f,
                8f,
                if (enabled) c.textPrimary else c.textMuted
            )
        }

        val lineH = rc.canvas.lineHeight(fontSizeDp, HdTextLayout.Weight.MEDIUM)
        val textCol = if (enabled) c.textDark else c.textDarkMuted
        // The label starts 5 dp after the box, so its room is the inner width minus 16 dp, clamped
        // at zero.
        val maxTxtW = (inner.width - boxSize - 5f).coerceAtLeast(0f)
        val trimmed = rc.canvas.truncate(label, maxTxtW, fontSizeDp, HdTextLayout.Weight.MEDIUM)
        rc.canvas.text(
            text = trimmed,
            x = inner.x + boxSize + 5f,
            y = inner.y + (inner.height - lineH) * 0.5f,
            sizeDp = fontSizeDp,
            color = textCol,
            weight = HdTextLayout.Weight.MEDIUM
        )
    }

    override fun onMouseDown(dpX: Float, dpY: Float, button: Int, state: HdStateStore): Boolean {
        // Only button 0 on an enabled checkbox toggles. The callback gets the opposite of the
        // current value, and the press is consumed even when no callback is set.
        if (!enabled || button != 0) return false
        onToggle?.invoke(!checked)
        return true
    }
}
