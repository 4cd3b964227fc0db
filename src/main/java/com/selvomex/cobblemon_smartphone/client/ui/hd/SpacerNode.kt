package com.selvomex.cobblemon_smartphone.client.ui.hd

/**
 * A layout-only filler. Leaf that takes a fixed width and/or height when given a positive size.
 * Useful for explicitly spaced gaps between themed controls without introducing a container with background paint.
 */
class SpacerNode(
    sizeW: Float = 0f,
    sizeH: Float = 0f,
) : HdNode() {
    init {
        // Zero or negative sizes leave that axis at the node's default spec instead of forcing a
        // fixed size.
        if (sizeW > 0f) width = HdSizeSpec.Fixed(sizeW)
        if (sizeH > 0f) height = HdSizeSpec.Fixed(sizeH)
    }

    override fun measureContent(
        ctx: HdMeasureContext,
        availContentW: Float,
        availContentH: Float,
    ): Pair<Float, Float> = 0f to 0f

    override fun renderContent(rc: HdRenderContext) {
        // Renders nothing
    }
}
