/*
 * Draws one atlas icon as a centered square. Measure asks for sizeDp on both axes, and render
 * shrinks the icon to the smaller padded side when the granted bounds are tighter, resolving its
 * color from the context palette.
 */
package com.selvomex.cobblemon_smartphone.client.ui.hd

import kotlin.math.min

/**
 * Icon node: renders an [HdIconAtlas.Icon] centered within its content box at [sizeDp].
 */
class IconNode(
    var icon: HdIconAtlas.Icon,
    var sizeDp: Float = 14f,
    var color: HdColorSpec = HdColorSpec.Token("text_dark"),
) : HdNode() {

    override fun measureContent(
        ctx: HdMeasureContext,
        availContentW: Float,
        availContentH: Float,
    ): Pair<Float, Float> = sizeDp to sizeDp

    override fun renderContent(rc: HdRenderContext) {
        val inner = bounds.inset(padding)
        val s = min(sizeDp, min(inner.width, inner.height))
        val ix = inner.x + (inner.width - s) * 0.5f
        val iy = inner.y + (inner.height - s) * 0.5f
        rc.canvas.icon(icon, ix, iy, s, color.resolve(rc.colors))
    }
}
