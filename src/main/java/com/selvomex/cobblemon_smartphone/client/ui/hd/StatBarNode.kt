/*
 * Draws one stat row: a label truncated to a fixed-width left column, the value right-aligned in a
 * fixed-width column after it, and a rounded track filled in proportion to value/maxValue across
 * the remaining width. Measuring takes the whole available width and the taller of the bold text
 * line and the bar. Rendering lays the three parts out left to right inside the padded bounds.
 * Every property is a mutable var that is read again on each render.
 */
package com.selvomex.cobblemon_smartphone.client.ui.hd

import kotlin.math.max
import kotlin.math.min

/**
 * 능력치 한 줄: 라벨 + 우측정렬 수치 + 채움 막대.
 *
 * 컴포넌트 명세:
 *  - label 기본 32dp (좌측 정렬)
 *  - value 기본 26dp (우측정렬)
 *  - bar 막대 — 남은 영역 전부. 채움 폭은 value/max 비율
 *  - 채움 색상은 [fillColor] (기본 `primary`)
 */
class StatBarNode(
    label: String,
    value: Float,
    maxValue: Float = 255f,
    valueText: String? = null,
    labelWidthDp: Float = 32f,
    valueWidthDp: Float = 26f,
    barHeightDp: Float = 7f,
    fillColor: HdColorSpec = HdColorSpec.Token("primary"),
    trackColor: HdColorSpec = HdColorSpec.Token("surface_alt"),
    fontSizeDp: Float = 8.4f,
) : HdNode() {

    var label: String = label
    var value: Float = value
    var maxValue: Float = maxValue
    /** 숫자 대신 표시할 문자열 */
    var valueText: String? = valueText
    var labelWidthDp: Float = labelWidthDp
    var valueWidthDp: Float = valueWidthDp
    var barHeightDp: Float = barHeightDp
    var fillColor: HdColorSpec = fillColor
    var trackColor: HdColorSpec = trackColor
    var fontSizeDp: Float = fontSizeDp

    init {
        // Fill width lets the bar stretch to whatever width the parent gives this row.
        width = HdSizeSpec.Fill
        padding = HdPadding.symmetric(2f, 1.5f)
    }

    /**
     * Returns 0 when maxValue is zero or negative, which avoids dividing by zero. Otherwise the
     * ratio is clamped: value 51 with max 255 gives 0.2, and value 300 gives 1.
     */
    fun normalizedRatio(): Float =
        if (maxValue <= 0f) 0f else (value / maxValue).coerceIn(0f, 1f)

    /**
     * A non-null valueText replaces the number; otherwise the value goes to
     * SliderNode.formatDefault with 1f as its second argument.
     */
    fun formattedValue(): String =
        valueText ?: SliderNode.formatDefault(value, 1f)

    override fun measureContent(
        ctx: HdMeasureContext,
        availContentW: Float,
        availContentH: Float
    ): Pair<Float, Float> {
        // With unbounded width, the fallback is both columns plus 90dp for the bar; the defaults
        // give 32 + 26 + 90 = 148dp.
        val w = if (availContentW.isFinite()) availContentW else
            labelWidthDp + valueWidthDp + 90f
        val lineH = HdTextLayout.lineHeightDp(fontSizeDp, HdTextLayout.Weight.BOLD, ctx.viewportScale)
        return w to max(lineH, barHeightDp)
    }

    override fun renderContent(rc: HdRenderContext) {
        val c = rc.colors
        val inner = bounds.inset(padding)

        // ─── 라벨 (좌측 정렬, textDarkMuted) ───
        val lineH = rc.canvas.lineHeight(fontSizeDp, HdTextLayout.Weight.BOLD)
        val textY = inner.y + (inner.height - lineH) * 0.5f
        val trimmedLbl = rc.canvas.truncate(
            label, labelWidthDp, fontSizeDp, HdTextLayout.Weight.BOLD
        )
        rc.canvas.text(
            trimmedLbl, inner.x, textY, fontSizeDp,
            c.textDarkMuted, HdTextLayout.Weight.BOLD
        )

        // ─── 수치 (우측 정렬, textDark) ───
        val valStr = formattedValue()
        // The value column starts 4dp after the label column, so with defaults it begins at 36dp.
        val valX = inner.x + labelWidthDp + 4f
        val trimmedVal = rc.canvas.truncate(
            valStr, valueWidthDp, fontSizeDp, HdTextLayout.Weight.BOLD
        )
        val valW = rc.canvas.measureText(
            trimmedVal, fontSizeDp, HdTextLayout.Weight.BOLD
        )
        // 우측정렬
        rc.canvas.text(
            trimmedVal,
            valX + (valueWidthDp - valW).coerceAtLeast(0f), textY,
            fontSizeDp, c.textDark, HdTextLayout.Weight.BOLD
        )

        // ─── 막대 (트랙 + 채움) ───
        val barX = valX + valueWidthDp + 6f
        // The bar begins 6dp after the value column (68dp in with defaults) and gets whatever
        // width is left, never less than zero.
        val barW = (inner.right - barX).coerceAtLeast(0f)
        // If the bar would be 2dp wide or less, neither the track nor the fill is drawn.
        if (barW > 2f) {
            val barY = inner.y + (inner.height - barHeightDp) * 0.5f
            // A radius of half the height gives fully rounded ends.
            val r = barHeightDp * 0.5f
            // The track has a 0.6dp border, so the fill below is inset 0.6dp on every side to sit
            // inside it.
            rc.canvas.rect(barX, barY, barW, barHeightDp, trackColor.resolve(c), r, 0.6f, c.primaryBorder)
            val ratio = normalizedRatio()
            if (ratio > 0f) {
                // The fill scales with the track's inner width (barW − 1.2) but is never shorter
                // than the bar height, so its rounded shape does not collapse. It is also capped
                // by that inner width. For example, with barW 100 and ratio 0.02, 98.8 × 0.02 =
                // 1.98 is raised to 7.
                val fillW = ((barW - 1.2f) * ratio).coerceAtLeast(min(barHeightDp, barW - 1.2f))
                rc.canvas.rect(
                    barX + 0.6f, barY + 0.6f, fillW,
                    (barHeightDp - 1.2f).coerceAtLeast(1f),
                    fillColor.resolve(c), (r - 0.4f).coerceAtLeast(0f)
                )
            }
        }
    }
}
