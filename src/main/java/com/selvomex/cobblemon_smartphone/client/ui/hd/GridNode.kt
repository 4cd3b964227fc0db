/*
 * Places the visible children in row-major order into a fixed number of equal-width columns,
 * treating a column count below 1 as 1. measureContent derives the column width, measures each
 * child at that width and records the tallest child of each row. arrange computes the column width
 * again from its own bounds, but it reuses the row heights stored during measurement, so it must
 * run after measuring the same children.
 */
package com.selvomex.cobblemon_smartphone.client.ui.hd

import kotlin.math.ceil

/**
 * شبكة بأعمدة ثابتة العدد تُوزّع العرض المتاح بالتساوي بين الأعمدة.
 */
class GridNode(
    var columns: Int = 2,
    var colGap: Float = 8f,
    var rowGap: Float = 8f
) : HdContainerNode() {

    private var computedColW: Float = 0f
    private var rowHeights: List<Float> = emptyList()

    override fun measureContent(ctx: HdMeasureContext, availContentW: Float, availContentH: Float): Pair<Float, Float> {
        val cols = columns.coerceAtLeast(1)
        val visibleChildren = children.filter { it.visible }
        if (visibleChildren.isEmpty()) {
            computedColW = 0f
            rowHeights = emptyList()
            return 0f to 0f
        }

        val totalColGap = colGap * (cols - 1)
        // Example: width 200, 3 columns, colGap 8 gives (200-16)/3 ≈ 61.33 per column. An
        // unbounded width falls back to 100 per column.
        val colW = if (availContentW.isFinite()) (availContentW - totalColGap) / cols else 100f
        computedColW = colW.coerceAtLeast(0f)

        // Example: 5 children in 2 columns need 3 rows, and the last row holds one child.
        val numRows = ceil(visibleChildren.size / cols.toDouble()).toInt()
        val rHeights = MutableList(numRows) { 0f }

        for ((idx, child) in visibleChildren.withIndex()) {
            val r = idx / cols
            // availContentH is passed on unchanged
            child.measure(ctx, computedColW, availContentH)
            if (child.measuredHeight > rHeights[r]) {
                rHeights[r] = child.measuredHeight
            }
        }
        rowHeights = rHeights

        // The reported width is the full column span, even when the last row is only partly
        // filled.
        val totalW = cols * computedColW + totalColGap
        val totalH = rHeights.sum() + rowGap * (numRows - 1).coerceAtLeast(0)
        return totalW to totalH
    }

    override fun arrange(x: Float, y: Float, w: Float, h: Float) {
        super.arrange(x, y, w, h)
        val inner = bounds.inset(padding)
        val cols = columns.coerceAtLeast(1)
        val visibleChildren = children.filter { it.visible }
        if (visibleChildren.isEmpty()) return

        // Uses the arranged inner width, which may differ from the width that was measured.
        val colW = ((inner.width - colGap * (cols - 1)) / cols).coerceAtLeast(0f)
        
        // Each row's top is the running sum of the earlier row heights plus rowGap.
        val rowY = FloatArray(rowHeights.size)
        var cy = inner.y
        for (r in rowHeights.indices) {
            rowY[r] = cy
            cy += rowHeights[r] + rowGap
        }

        for ((idx, child) in visibleChildren.withIndex()) {
            val r = idx / cols
            val c = idx % cols
            val cx = inner.x + c * (colW + colGap)
            
            // Arrange height is forced to rowHeight (stretch vertically)
            child.arrange(cx, rowY[r], colW, rowHeights[r])
        }
    }
}
