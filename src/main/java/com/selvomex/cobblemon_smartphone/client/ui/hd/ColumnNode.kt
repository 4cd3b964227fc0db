/*
 * Stacks its visible children top to bottom and sizes itself from them. measureContent works in
 * two passes when the height is bounded: it measures non-weighted children against the height
 * still left, then splits the leftover height among Weight children in proportion to their
 * weights. arrange places each child at its measured height with `gap` between children, shifts
 * the whole stack by mainAlign and sets each child's width and x from crossAlign. arrange reads
 * measuredHeight and measuredWidth, so measure must run first.
 */
package com.selvomex.cobblemon_smartphone.client.ui.hd

/**
 * Vertical stack — children placed top→bottom. Supports gap, main-axis alignment,
 * and weight → vertical fill.
 */
class ColumnNode(
    var gap: Float = 0f,
    var crossAlign: HdAlign = HdAlign.START,
    var mainAlign: HdAlign = HdAlign.START,
) : HdContainerNode() {

    override fun measureContent(ctx: HdMeasureContext, availContentW: Float, availContentH: Float): Pair<Float, Float> {
        val visibleChildren = children.filter { it.visible }
        if (visibleChildren.isEmpty()) return 0f to 0f

        // Gaps go only between children, so n children get n-1 gaps; for example, 3 children with
        // gap 4 add 8.
        val totalGap = gap * (visibleChildren.size - 1)

        var usedH = totalGap
        var maxW = 0f
        var totalWeight = 0f
        for (child in visibleChildren) {
            // Weighted children are skipped in this pass when the height is bounded;
            // they are measured below with their share of the remaining space.
            val hSpec = child.height
            // With unbounded height there is nothing left over to share, so Weight children fall
            // through and are measured like any other child with infinite height.
            if (hSpec is HdSizeSpec.Weight && availContentH.isFinite()) {
                totalWeight += hSpec.weight.coerceAtLeast(0f)
                // don't add to usedH — sized later
                continue
            }
            // Each child sees only the height its earlier siblings and the gaps have not used,
            // never a negative value.
            val remH = if (availContentH.isFinite()) (availContentH - usedH).coerceAtLeast(0f) else Float.POSITIVE_INFINITY
            child.measure(ctx, availContentW, remH)
            usedH += child.measuredHeight
            if (child.measuredWidth > maxW) maxW = child.measuredWidth
        }

        // Weighted children: distribute remaining space
        if (totalWeight > 0f && availContentH.isFinite()) {
            val remaining = (availContentH - usedH).coerceAtLeast(0f)
            for (child in visibleChildren) {
                val hSpec = child.height
                if (hSpec is HdSizeSpec.Weight) {
                    // Shares are taken from what the first pass left. For example, 100 remaining
                    // with weights 1 and 3 gives 25 and 75. Negative weights count as 0.
                    val share = remaining * (hSpec.weight.coerceAtLeast(0f) / totalWeight)
                    child.measure(ctx, availContentW, share)
                    usedH += child.measuredHeight
                    if (child.measuredWidth > maxW) maxW = child.measuredWidth
                }
            }
        }

        return maxW to usedH.coerceAtLeast(0f)
    }

    override fun arrange(x: Float, y: Float, w: Float, h: Float) {
        super.arrange(x, y, w, h)
        val inner = bounds.inset(padding)
        val visibleChildren = children.filter { it.visible }
        if (visibleChildren.isEmpty()) return

        val totalGap = gap * (visibleChildren.size - 1)
        // Summing as Double and converting back yields the same stack height that measureContent
        // produced.
        val totalChildH = visibleChildren.sumOf { it.measuredHeight.toDouble() }.toFloat() + totalGap
        var curY = when (mainAlign) {
            HdAlign.START, HdAlign.STRETCH -> inner.y
            // When the children overflow the inner height, the clamp to 0 keeps the stack starting
            // at the top rather than above it.
            HdAlign.CENTER -> inner.y + (inner.height - totalChildH).coerceAtLeast(0f) * 0.5f
            HdAlign.END -> inner.y + (inner.height - totalChildH).coerceAtLeast(0f)
        }

        for (child in visibleChildren) {
            // A child whose width spec is Fill takes the full inner width even when crossAlign is
            // not STRETCH.
            val stretchW = crossAlign == HdAlign.STRETCH || child.width is HdSizeSpec.Fill
            // Any other child keeps its measured width but is capped so it cannot overflow the
            // inner width.
            val cw = if (stretchW) inner.width else child.measuredWidth.coerceAtMost(inner.width)
            val cx = when {
                stretchW || crossAlign == HdAlign.START -> inner.x
                crossAlign == HdAlign.CENTER -> inner.x + (inner.width - cw) * 0.5f
                crossAlign == HdAlign.END -> inner.x + (inner.width - cw)
                else -> inner.x
            }
            val ch = child.measuredHeight
            child.arrange(cx, curY, cw, ch)
            // Adding the gap after the last child has no effect, because nothing is placed after
            // it.
            curY += ch + gap
        }
    }

}
