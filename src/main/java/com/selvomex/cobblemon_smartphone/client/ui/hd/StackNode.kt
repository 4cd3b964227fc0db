package com.selvomex.cobblemon_smartphone.client.ui.hd

/**
 * Z-layered container with per-child anchor alignment. Children are measured against the available content size
 * and arranged into the container's inset rect via their own `hAlign` and `vAlign` overrides or the stack defaults.
 */
class StackNode(
    var hAlign: HdAlign = HdAlign.START,
    var vAlign: HdAlign = HdAlign.START,
) : HdContainerNode() {
    /**
     * Keys are node identities; a child added to children directly has no entry and uses the stack
     * defaults.
     */
    private val alignments = mutableMapOf<HdNode, Pair<HdAlign, HdAlign>>()

    /**
     * Adds a node with per-child alignment overrides. Children not registered here fall back
     * to the stack's [hAlign]/[vAlign].
     */
    fun addAligned(
        node: HdNode,
        horizontal: HdAlign = hAlign,
        vertical: HdAlign = vAlign,
    ): HdNode {
        add(node)
        // Defaults are read when added, so later changes to hAlign or vAlign don't affect children
        // added through here.
        alignments[node] = horizontal to vertical
        return node
    }

    override fun measureContent(
        ctx: HdMeasureContext,
        availContentW: Float,
        availContentH: Float,
    ): Pair<Float, Float> {
        // The stack is as large as its largest visible child on each axis, since all children
        // overlap in one rect.
        var maxW = 0f
        var maxH = 0f
        for (child in children) {
            if (!child.visible) continue
            child.measure(ctx, availContentW, availContentH)
            if (child.measuredWidth > maxW) maxW = child.measuredWidth
            if (child.measuredHeight > maxH) maxH = child.measuredHeight
        }
        return maxW to maxH
    }

    override fun arrange(
        x: Float,
        y: Float,
        w: Float,
        h: Float,
    ) {
        super.arrange(x, y, w, h)
        val inner = bounds.inset(padding)
        for (child in children) {
            if (!child.visible) continue
            val (ah, av) = alignments[child] ?: (hAlign to vAlign)
            // A child with a Fill spec takes the full inner width even if it is not aligned
            // STRETCH; otherwise its measured width is capped to the inner rect.
            val cw = if (ah == HdAlign.STRETCH || child.width is HdSizeSpec.Fill) inner.width else child.measuredWidth.coerceAtMost(inner.width)
            val ch = if (av == HdAlign.STRETCH || child.height is HdSizeSpec.Fill) inner.height else child.measuredHeight.coerceAtMost(inner.height)
            val cx =
                when (ah) {
                    // STRETCH already spans the full width, so it starts at the inner left edge
                    // like START.
                    HdAlign.START, HdAlign.STRETCH -> inner.x
                    // With cw capped to inner.width the offset is never negative, so centred
                    // children never start left of the inner rect.
                    HdAlign.CENTER -> inner.x + (inner.width - cw) * 0.50f
                    HdAlign.END -> inner.x + (inner.width - cw)
                }
            val cy =
                when (av) {
                    HdAlign.START, HdAlign.STRETCH -> inner.y
                    HdAlign.CENTER -> inner.y + (inner.height - ch) * 0.50f
                    HdAlign.END -> inner.y + (inner.height - ch)
                }
            child.arrange(cx, cy, cw, ch)
        }
    }
}
