/*
 * Draws a line of `thickness` dp in the resolved color as a filled rectangle over its bounds,
 * fixed in one direction and filling the other.
 */
package com.selvomex.cobblemon_smartphone.client.ui.hd

class DividerNode(
    var thickness: Float = 0.8f,
    var color: HdColorSpec = HdColorSpec.Token("primary_border", 0.35f),
    var vertical: Boolean = false,
) : HdNode() {

    /**
     * The size specs come from `vertical` and `thickness` only here, so later changes to those
     * vars do not resize the node.
     */
    init {
        if (vertical) {
            width = HdSizeSpec.Fixed(thickness)
            height = HdSizeSpec.Fill
        } else {
            width = HdSizeSpec.Fill
            height = HdSizeSpec.Fixed(thickness)
        }
    }

    override fun measureContent(ctx: HdMeasureContext, availContentW: Float, availContentH: Float): Pair<Float, Float> =
        if (vertical) thickness to 0f else 0f to thickness

    override fun renderContent(rc: HdRenderContext) {
        val col = color.resolve(rc.colors)
        rc.canvas.rect(bounds.x, bounds.y, bounds.width, bounds.height, col)
    }
}
