/*
 * Draws a horizontal progress bar: a bordered track, a fill sized by progress clamped to 0..1, and
 * an optional centered bold label. It defaults to Fill width and measures to the available width,
 * or 120 when that width is unbounded.
 */
package com.selvomex.cobblemon_smartphone.client.ui.hd

import kotlin.math.min

class ProgressBarNode(
    var progress: Float = 0f,
    var barHeightDp: Float = 8f,
    var radius: Float = 4f,
    var trackColor: HdColorSpec = HdColorSpec.Token("surface_alt"),
    var fillColor: HdColorSpec = HdColorSpec.Token("primary"),
    var borderColor: HdColorSpec = HdColorSpec.Token("primary_border"),
    var label: String? = null,
) : HdNode() {
    init {
        width = HdSizeSpec.Fill
    }

    override fun measureContent(
        ctx: HdMeasureContext,
        availContentW: Float,
        availContentH: Float,
    ): Pair<Float, Float> {
        val w = if (availContentW.isFinite()) availContentW else 120f
        return w to barHeightDp
    }

    override fun renderContent(rc: HdRenderContext) {
        val inner = bounds.inset(padding)
        val h = inner.height.coerceAtLeast(2f)
        // The radius is capped at half the height, so a height of 8 with radius 6 gives 4.
        val r = min(radius, h * 0.5f)
        rc.canvas.rect(inner.x, inner.y, inner.width, h, trackColor.resolve(rc.colors), r, 0.7f, borderColor.resolve(rc.colors))
        val clamped = progress.coerceIn(0f, 1f)
        if (clamped > 0f && inner.width > 2f) {
            // The fill sits 0.75 inside the border on each side, and its width is at least 2r but
            // never more than the track. For example, width 101.5 with progress 0.01 gives 1,
            // which is raised to 8 with r=4.
            val fillW = ((inner.width - 1.5f) * clamped).coerceAtLeast(min(r * 2f, inner.width - 1.5f))
            rc.canvas.rect(inner.x + 0.75f, inner.y + 0.75f, fillW, h - 1.5f, fillColor.resolve(rc.colors), (r - 0.5f).coerceAtLeast(0f))
        }
        label?.let { txt ->
            rc.canvas.textCentered(
                txt, inner.centerX, inner.y + (h - 8f) / 2f,
                7.8f, rc.colors.textPrimary, HdTextLayout.Weight.BOLD,
            )
        }
    }
}
