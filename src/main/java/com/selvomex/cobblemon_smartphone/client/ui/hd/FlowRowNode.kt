/*
 * Lays out the visible children left to right and starts a new line whenever the next child would
 * overflow the available content width. measureContent measures each child, groups the children
 * into lines and caches those lines. It returns the widest line as the width, and the sum of the
 * line heights plus the vertical gaps as the height. arrange places children from the cached
 * lines, so it must follow a measureContent call for the same children.
 */
package com.selvomex.cobblemon_smartphone.client.ui.hd

/**
 * انتظام متعدد السطور يَلف العناصر على العرض المتاح [availContentW]
 * فينتقل إلى سطر جديد حين لا يتّسع السطر الحالي للعنصر التالي.
 */
class FlowRowNode(
    var hGap: Float = 6f,
    var vGap: Float = 6f,
    var lineAlign: HdAlign = HdAlign.START, // محاذاة كل خطّ أفقياً
    var crossAlign: HdAlign = HdAlign.CENTER // محاذاة العناصر داخل الخط عمودياً
) : HdContainerNode() {

    /**
     * A line's width includes the hGap between its nodes, and its height is that of its tallest
     * node.
     */
    private data class Line(val nodes: MutableList<HdNode> = mutableListOf(), var width: Float = 0f, var height: Float = 0f)

    /**
     * Lines built by the last measureContent call, which arrange reads instead of measuring again.
     */
    private var cachedLines: List<Line> = emptyList()

    override fun measureContent(ctx: HdMeasureContext, availContentW: Float, availContentH: Float): Pair<Float, Float> {
        val visibleChildren = children.filter { it.visible }
        if (visibleChildren.isEmpty()) {
            cachedLines = emptyList()
            return 0f to 0f
        }

        /**
         * An infinite or NaN width becomes positive infinity, so the children then never wrap.
         */
        val maxW = if (availContentW.isFinite()) availContentW else Float.POSITIVE_INFINITY
        val lines = mutableListOf<Line>()
        var current = Line()

        for (child in visibleChildren) {
            child.measure(ctx, maxW, Float.POSITIVE_INFINITY)
            val cw = child.measuredWidth
            val ch = child.measuredHeight

            // Example: current width 50, hGap 6, child 30 gives 86; with maxW 80 the line closes
            // and the child starts a new line.
            val neededW = if (current.nodes.isEmpty()) cw else current.width + hGap + cw
            // A child wider than maxW is still placed on an empty line, so no line is ever left
            // empty.
            if (current.nodes.isNotEmpty() && neededW > maxW) {
                lines.add(current)
                current = Line()
            }

            if (current.nodes.isNotEmpty()) {
                current.width += hGap
            }
            current.nodes.add(child)
            current.width += cw
            if (ch > current.height) current.height = ch
        }
        if (current.nodes.isNotEmpty()) {
            lines.add(current)
        }

        cachedLines = lines
        val totalW = lines.maxOfOrNull { it.width } ?: 0f
        /**
         * Example: line heights 20 and 30 with vGap 6 give 56; a single line adds no gap.
         */
        val totalH = lines.sumOf { it.height.toDouble() }.toFloat() + vGap * (lines.size - 1).coerceAtLeast(0)
        return totalW to totalH
    }

    override fun arrange(x: Float, y: Float, w: Float, h: Float) {
        super.arrange(x, y, w, h)
        val inner = bounds.inset(padding)
        if (cachedLines.isEmpty()) return

        var curY = inner.y
        for (line in cachedLines) {
            val lx = when (lineAlign) {
                HdAlign.START, HdAlign.STRETCH -> inner.x
                // The coercion keeps a line that is wider than the inner box pinned to the left
                // edge, not shifted left.
                HdAlign.CENTER -> inner.x + ((inner.width - line.width).coerceAtLeast(0f) * 0.5f)
                HdAlign.END -> inner.x + (inner.width - line.width).coerceAtLeast(0f)
            }
            var curX = lx
            for (child in line.nodes) {
                // Children are clamped to the inner width, so curX advances by the clamped width,
                // not the measured one.
                val cw = child.measuredWidth.coerceAtMost(inner.width)
                // STRETCH gives each child the full line height; the other modes keep the measured
                // height.
                val ch = if (crossAlign == HdAlign.STRETCH) line.height else child.measuredHeight
                val cy = when (crossAlign) {
                    HdAlign.START, HdAlign.STRETCH -> curY
                    HdAlign.CENTER -> curY + (line.height - ch) * 0.5f
                    HdAlign.END -> curY + (line.height - ch)
                }
                child.arrange(curX, cy, cw, ch)
                curX += cw + hGap
            }
            curY += line.height + vGap
        }
    }
}
