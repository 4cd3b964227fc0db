/*
 * Toggle switch with an optional label placed on either side of a rounded track. Measuring adds
 * the label width, a 6dp gap and the track width, and takes the taller of the text line and the
 * track. Rendering chooses the track position from labelOnLeft, colours the track from enabled,
 * checked and hover state, slides the thumb to the end that matches checked, and truncates the
 * label to the width that is left. A left-button press on an enabled switch flips checked and
 * reports the new value to onToggle.
 */
package com.selvomex.cobblemon_smartphone.client.ui.hd

import kotlin.math.max

/**
 * 토글 스위치.
 */
class SwitchNode(
    label: String = "",
    checked: Boolean = false,
    enabled: Boolean = true,
    fontSizeDp: Float = 9f,
    /** 트랙 폭 (dp) */
    trackWidthDp: Float = 28f,
    /** 트랙 높이 (dp) */
    trackHeightDp: Float = 15f,
    /** true 면 라벨을 왼쪽, 트랙을 오른쪽에 둔다 */
    labelOnLeft: Boolean = true,
    onToggle: ((Boolean) -> Unit)? = null,
) : HdNode() {

    var label: String = label
    var checked: Boolean = checked
    var enabled: Boolean = enabled
    var fontSizeDp: Float = fontSizeDp
    var trackWidthDp: Float = trackWidthDp
    var trackHeightDp: Float = trackHeightDp
    var labelOnLeft: Boolean = labelOnLeft
    var onToggle: ((Boolean) -> Unit)? = onToggle

    init {
        padding = HdPadding.symmetric(2f, 2f)
    }

    override fun measureContent(
        ctx: HdMeasureContext,
        availContentW: Float,
        availContentH: Float
    ): Pair<Float, Float> {
        // With no label the size is the track alone, and rendering then puts the track at inner.x.
        if (label.isEmpty()) {
            return trackWidthDp to trackHeightDp
        }
        val textW = HdTextLayout.measureWidthDp(
            label, fontSizeDp, HdTextLayout.Weight.MEDIUM, ctx.viewportScale
        )
        val lineH = HdTextLayout.lineHeightDp(
            fontSizeDp, HdTextLayout.Weight.MEDIUM, ctx.viewportScale
        )
        // This 6dp gap matches the gap used in renderContent for both label positions.
        val w = textW + 6f + trackWidthDp
        val h = max(lineH, trackHeightDp)
        return w to h
    }

    override fun renderContent(rc: HdRenderContext) {
        val c = rc.colors
        val inner = bounds.inset(padding)
        // Hover only counts when the switch is enabled, so a disabled switch never shows hover
        // colours.
        val hovered = enabled && isHovered(rc)

        val trackY = inner.y + (inner.height - trackHeightDp) * 0.5f
        // A left-side label pushes the track to the right edge of the inner bounds; otherwise the
        // track sits at the left edge.
        val trackX = if (label.isEmpty()) {
            inner.x
        } else if (labelOnLeft) {
            inner.right - trackWidthDp
        } else {
            inner.x
        }

        // Branch order sets priority: disabled beats checked, and checked beats hover.
        val trackBg = when {
            !enabled -> c.buttonDisabledBg
            checked -> if (hovered) c.primaryHover else c.primary
            hovered -> c.surfaceHover
            else -> c.surfaceAlt
        }
        val trackBorder = when {
            !enabled -> c.textMuted
            checked || hovered -> c.primary
            else -> c.primaryBorder
        }

        val radius = trackHeightDp * 0.5f
        rc.canvas.rect(
            trackX,
            trackY,
            trackWidthDp,
            trackHeightDp,
            trackBg,
            radius,
            0.85f,
            trackBorder
        )

        // 썸: 트랙 안쪽으로 2dp 여백
        val thumbPad = 2f
        // The thumb fills the track height minus 2dp on each side: (15 − 4) / 2 = 5.5 with
        // defaults. It never goes below 2dp, so a thumb still shows on very short tracks.
        val thumbR = ((trackHeightDp - thumbPad * 2f) * 0.5f).coerceAtLeast(2f)
        // A checked thumb sits at the right end and an unchecked one at the left; with width 28
        // the centre is trackX + 20.5 or trackX + 7.5.
        val thumbCx = if (checked) {
            trackX + trackWidthDp - thumbPad - thumbR
        } else {
            trackX + thumbPad + thumbR
        }
        val thumbCy = trackY + trackHeightDp * 0.5f
        val thumbCol = if (enabled) c.textPrimary else c.textMuted
        rc.canvas.circle(thumbCx, thumbCy, thumbR, thumbCol)

        if (label.isNotEmpty()) {
            val lineH = rc.canvas.lineHeight(fontSizeDp, HdTextLayout.Weight.MEDIUM)
            val textCol = if (enabled) c.textDark else c.textDarkMuted
            // The label may use the inner width minus the track and the 6dp gap.
            val maxTxtW = (inner.width - trackWidthDp - 6f).coerceAtLeast(0f)
            val trimmed = rc.canvas.truncate(
                label, maxTxtW, fontSizeDp, HdTextLayout.Weight.MEDIUM
            )
            val textX = if (labelOnLeft) {
                inner.x
            } else {
                trackX + trackWidthDp + 6f
            }
            rc.canvas.text(
                trimmed, textX,
                inner.y + (inner.height - lineH) * 0.5f,
                fontSizeDp, textCol, HdTextLayout.Weight.MEDIUM
            )
        }
    }

    override fun onMouseDown(
        dpX: Float, dpY: Float, button: Int, state: HdStateStore
    ): Boolean {
        // Only button 0 toggles; a disabled switch or any other button returns false, which
        // reports the press as not handled.
        if (!enabled || button != 0) return false
        // Checked flips before the callback runs, so onToggle receives the new state; the flip
        // happens even when there is no callback.
        checked = !checked
        onToggle?.invoke(checked)
        return true
    }
}
