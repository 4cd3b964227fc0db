/*
 * Draws a horizontal value slider and turns left-button presses and drags into snapped value
 * updates. Measuring and rendering both size the track area as the larger of the track height and
 * the thumb diameter, with a header line added when a label or value is shown. renderContent and
 * updateFromDpX work out the same inset track span, so a pointer x maps to the value whose thumb
 * is drawn there. A private dragging flag is set on mouse down and cleared on mouse up, and it
 * gates drag updates and keeps the hover colors. The companion helpers clamp, snap, normalize and
 * format values.
 */
package com.selvomex.cobblemon_smartphone.client.ui.hd

import java.util.Locale
import kotlin.math.abs

/**
 * Themed numeric slider. It has an optional label and value row and a themed track with
 * a primary fill from min to the current value. A circular thumb snaps to `step` while
 * dragged with the mouse and reports each change through `onChange`.
 */
class SliderNode(
    var value: Float = 0f,
    var min: Float = 0f,
    var max: Float = 1f,
    var step: Float = 0f,
    var label: String = "",
    var showValue: Boolean = true,
    var valueFormat: ((Float) -> String)? = null,
    var enabled: Boolean = true,
    /** Text size of the label and value row, which share one line above the track. */
    var fontSizeDp: Float = 8.6f,
    var trackHeightDp: Float = 5f,
    var thumbRadiusDp: Float = 6f,
    var onChange: ((Float) -> Unit)? = null,
) : HdNode() {

    init {
        width = HdSizeSpec.Fill
        padding = HdPadding.symmetric(2f, 2f)
    }

    /**
     * The header is shown whenever showValue is true, even when the label is empty.
     */
    private val hasHeader: Boolean get() = label.isNotEmpty() || showValue

    override fun measureContent(
        ctx: HdMeasureContext,
        availContentW: Float,
        availContentH: Float,
    ): Pair<Float, Float> {
        // An unbounded available width falls back to 140 dp.
        val w = if (availContentW.isFinite()) availContentW else 140f
        val trackAreaH = maxOf(trackHeightDp, thumbRadiusDp * 2f)
        // The 4 dp gap under the header must match the 4f added to trackAreaTop in renderContent,
        // or the track is drawn outside its measured height.
        val headerH =
            if (hasHeader) {
                HdTextLayout.lineHeightDp(
                    fontSizeDp,
                    HdTextLayout.Weight.MEDIUM,
                    ctx.viewportScale,
                ) + 4f
            } else {
                0f
            }
        return w to (headerH + trackAreaH)
    }

    override fun renderContent(rc: HdRenderContext) {
        val c = rc.colors
        val inner = bounds.inset(padding)
        // While dragging, the hover colors stay on even when the pointer leaves the node.
        val hovered = enabled && (dragging || isHovered(rc))

        var trackAreaTop = inner.y
        if (hasHeader) {
            val lh = rc.canvas.lineHeight(fontSizeDp, HdTextLayout.Weight.MEDIUM)
            val valStr = if (showValue) formatValue(value) else ""
            val valW =
                if (valStr.isNotEmpty()) {
                    rc.canvas.measureText(
                        valStr,
                        fontSizeDp,
                        HdTextLayout.Weight.BOLD,
                    )
                } else {
                    0f
                }
            if (label.isNotEmpty()) {
                // The label gets the width left after the value text and a 6 dp gap. For example,
                // inner width 100 and value width 20 leave 74 dp for the truncated label.
                val maxLabelW = (inner.width - valW - (if (valW > 0f) 6f else 0f)).coerceAtLeast(0f)
                val trimmed =
                    rc.canvas.truncate(
                        label,
                        maxLabelW,
                        fontSizeDp,
                        HdTextLayout.Weight.MEDIUM,
                    )
                val lblCol = if (enabled) c.textDark else c.textDarkMuted
                rc.canvas.text(
                    trimmed,
                    inner.x,
                    inner.y,
                    fontSizeDp,
                    lblCol,
                    HdTextLayout.Weight.MEDIUM,
                )
            }
            if (valStr.isNotEmpty()) {
                val valCol = if (enabled) c.primary else c.textDarkMuted
                rc.canvas.text(
                    valStr,
                    inner.right - valW,
                    inner.y,
                    fontSizeDp,
                    valCol,
                    HdTextLayout.Weight.BOLD,
                )
            }
            trackAreaTop += lh + 4f
        }

        val trackAreaH = maxOf(trackHeightDp, thumbRadiusDp * 2f)
        // The track is inset by the thumb radius at both ends, so the thumb at min or max stays
        // inside the inner bounds.
        val trackLeft = inner.x + thumbRadiusDp
        val trackRight = (inner.right - thumbRadiusDp).coerceAtLeast(trackLeft)
        // The width is at least 1 dp, so the ratio division in updateFromDpX never divides by
        // zero.
        val trackW = (trackRight - trackLeft).coerceAtLeast(1f)
        val trackCy = trackAreaTop + trackAreaH * 0.5f
        val trackY = trackCy - trackHeightDp * 0.5f
        val trackR = trackHeightDp * 0.5f

        rc.canvas.rect(
            trackLeft,
            trackY,
            trackW,
            trackHeightDp,
            if (enabled) c.surfaceAlt else c.buttonDisabledBg,
            trackR,
            borderW = 0.7f,
            borderColor = c.primaryBorder,
        )

        val ratio = normalize(value, min, max)
        val fillW = trackW * ratio
        val fillCol =
            if (!enabled) {
                c.textMuted
            } else {
                if (hovered) c.primaryHover else c.primary
            }
        // A fill under half a dp is skipped. Any other fill is widened to at least the track
        // height, so its rounded ends stay a full pill.
        if (fillW > 0.5f) {
            rc.canvas.rect(
                trackLeft,
                trackY,
                fillW.coerceAtLeast(trackHeightDp),
                trackHeightDp,
                fillCol,
                trackR,
            )
        }
        // For example, trackLeft 10, trackW 100 and ratio 0.25 put the thumb center at 35.
        val thumbCx = trackLeft + trackW * ratio
        val thumbFill = if (enabled) c.textPrimary else c.textMuted
        val thumbBorder =
            if (!enabled) {
                c.primaryBorder
            } else {
                if (hovered) c.primaryHover else c.primary
            }
        rc.canvas.circle(
            thumbCx,
            trackCy,
            thumbRadiusDp,
            thumbFill,
            borderW = 1.3f,
            borderColor = thumbBorder,
        )
    }

    private var dragging = false

    private fun updateFromDpX(dpX: Float): Boolean {
        val inner = bounds.inset(padding)
        val trackLeft = inner.x + thumbRadiusDp
        val trackRight = (inner.right - thumbRadiusDp).coerceAtLeast(trackLeft)
        val trackW = (trackRight - trackLeft).coerceAtLeast(1f)
        // The pointer is clamped to the track. With trackLeft 10 and trackW 100, dpX 60 gives
        // ratio 0.5, and dpX 200 gives 1.
        val ratio = ((dpX - trackLeft) / trackW).coerceIn(0f, 1f)
        val rawValue = min + (max - min) * ratio
        val snapped = snap(rawValue, min, max, step)

        // onChange fires only when the snapped value differs from the current one. Dragging within
        // the same step therefore reports nothing.
        if (abs(snapped - value) > 1e-5f) {
            value = snapped
            onChange?.invoke(value)
            return true
        }
        return false
    }

    override fun onMouseDown(
        dpX: Float,
        dpY: Float,
        button: Int,
        state: HdStateStore,
    ): Boolean {
        if (enabled && button == 0) {
            dragging = true
            // The value is applied on press, so a click on the track jumps the thumb there before
            // any drag.
            updateFromDpX(dpX)
            return true
        }
        return false
    }

    override fun onMouseDrag(
        dpX: Float,
        dpY: Float,
        state: HdStateStore,
    ): Boolean {
        if (enabled && dragging) {
            updateFromDpX(dpX)
            return true
        }
        return false
    }

    override fun onMouseUp(
        dpX: Float,
        dpY: Float,
        button: Int,
        state: HdStateStore,
    ): Boolean {
        // Release ends the drag whatever the button or enabled state.
        if (dragging) {
            dragging = false
            return true
        }
        return false
    }

    /**
     * A custom valueFormat wins over the default text.
     */
    fun formatValue(v: Float): String =
        valueFormat?.invoke(v) ?: formatDefault(v, step)

    companion object {
        fun snap(
            rawValue: Float,
            min: Float,
            max: Float,
            step: Float,
        ): Float {
            // An empty or inverted range collapses to min.
            if (max <= min) return min
            val clamped = rawValue.coerceIn(min, max)
            if (step <= 0f) return clamped
            // With min 0, step 0.25 and clamped 0.6, n is round(2.4) = 2, giving 0.5. The final
            // clamp catches overshoot: max 1 with step 0.6 gives n = 2, which is 1.2, clamped to
            // 1.
            val n = kotlin.math.round((clamped - min) / step)
            return (min + n * step).coerceIn(min, max)
        }

        fun normalize(
            value: Float,
            min: Float,
            max: Float,
        ): Float {
            // A degenerate range maps to 0, so the fill is empty and the thumb sits at the left.
            if (max <= min) return 0f
            return ((value - min) / (max - min)).coerceIn(0f, 1f)
        }

        fun formatDefault(
            value: Float,
            step: Float,
        ): String {
            // A whole-number step of at least 1, or a value within 1e-4 of an integer, prints as
            // an integer. For example, 3.7 with step 1 prints "4".
            val isIntStep = step >= 1f && abs(step - kotlin.math.round(step)) < 1e-4f
            val isIntValue = abs(value - kotlin.math.round(value)) < 1e-4f
            return when {
                isIntStep || isIntValue -> kotlin.math.round(value).toInt().toString()
                // A value within 1e-3 of a tenth prints one decimal, such as 0.3 as "0.3".
                // Otherwise the value prints two decimals, such as 0.25 as "0.25". Locale.ROOT
                // keeps the dot separator.
                abs(value - kotlin.math.round(value * 10f) / 10f) < 1e-3f ->
                    String.format(Locale.ROOT, "%.1f", value)
                else -> String.format(Locale.ROOT, "%.2f", value)
            }
        }
    }
}
