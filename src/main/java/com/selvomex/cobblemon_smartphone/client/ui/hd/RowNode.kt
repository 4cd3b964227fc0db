/*
 * Lays out visible children left to right with a fixed gap between them. measureContent first
 * sizes fixed-width children against the width still left. It then splits the remainder among
 * Weight children in proportion to their weights. arrange uses the measuredWidth and
 * measuredHeight set by that earlier measure, shifts the run along the row by mainAlign, and
 * places or stretches each child by crossAlign.
 */
package com.selvomex.cobblemon_smartphone.client.ui.hd

class RowNode(
    var gap: Float = 0f,
    var crossAlign: HdAlign = HdAlign.START,
    var mainAlign: HdAlign = HdAlign.START,
) : HdContainerNode() {

    override fun measureContent(
        ctx: HdMeasureContext,
        availContentW: Float,
        availContentH: Float,
    ): Pair<Float, Float> {
        val visibleChildren = children.filter { it.visible }
        if (visibleChildren.isEmpty()) return 0f to 0f
        // Gaps fall only between visible children, so 3 children with gap 4 reserve 8.
        val totalGap = gap * (visibleChildren.size - 1)
        var usedW = totalGap
        var maxH = 0f
        var totalWeight = 0f
        // Pass 1: weighted children deferred until end; fixed measured first.
        for (child in visibleChildren) {
            val wSpec = child.width
            // Weight applies only when the available width is finite; otherwise a weighted child
            // is measured like a fixed one.
            if (wSpec is HdSizeSpec.Weight && availContentW.isFinite()) {
                totalWeight += wSpec.weight.coerceAtLeast(0f)
                continue
            }
            // Each fixed child is offered only the width left after earlier children and gaps,
            // never less than zero.
            val remW = if (availContentW.isFinite()) (availContentW - usedW).coerceAtLeast(0f) else Float.POSITIVE_INFINITY
            child.measure(ctx, remW, availContentH)
            usedW += child.measuredWidth
            if (child.measuredHeight > maxH) maxH = child.measuredHeight
        }
        if (totalWeight > 0f && availContentW.isFinite()) {
            val remaining = (availContentW - usedW).coerceAtLeast(0f)
            for (child in visibleChildren) {
                val wSpec = child.width
                if (wSpec is HdSizeSpec.Weight) {
                    // For example, 100 left with weights 1 and 3 gives shares of 25 and 75.
                    // Negative weights count as 0.
                    val share = remaining * (wSpec.weight.coerceAtLeast(0f) / totalWeight)
                    child.measure(ctx, share, availContentH)
                    usedW += child.measuredWidth
                    if (child.measuredHeight > maxH) maxH = child.measuredHeight
                }
            }
        }
        return usedW.coerceAtLeast(0f) to maxH
    }

    override fun arrange(x: Float, y: Float, w: Float, h: Float) {
        super.arrange(x, y, w, h)
        val inner = bounds.inset(padding)
        val visibleChildren = children.filter { it.visible }
        if (visibleChildren.isEmpty()) return
        val totalGap = gap * (visibleChildren.size - 1)
        val totalChildW = visibleChildren.sumOf { it.measuredWidth.toDouble() }.toFloat() + totalGap
        var curX = when (mainAlign) {
            // On the main axis, STRETCH behaves like START.
            HdAlign.START, HdAlign.STRETCH -> inner.x
            // Free space is clamped at 0, so an overflowing row starts at the left edge.
            HdAlign.CENTER -> inner.x + (inner.width - totalChildW).coerceAtLeast(0f) / 2f
            HdAlign.END -> inner.x + (inner.width - totalChildW).coerceAtLeast(0f)
        }
        for (child in visibleChildren) {
            // A child takes the full inner height when crossAlign is STRETCH or its own height is
            // Fill. Otherwise its height is capped at the inner height and it is placed at the
            // top, center, or bottom.
            val stretchH = crossAlign == HdAlign.STRETCH || child.height is HdSizeSpec.Fill
            val ch = if (stretchH) inner.height else child.measuredHeight.coerceAtMost(inner.height)
            val cy = when {
                stretchH || crossAlign == HdAlign.START -> inner.y
                crossAlign == HdAlign.CENTER -> inner.y + (inner.height - ch) / 2f
                else -> inner.y + (inner.height - ch)
            }
            val cw = child.measuredWidth
            child.arrange(curX, cy, cw, ch)
            curX += cw + gap
        }
    }
}
