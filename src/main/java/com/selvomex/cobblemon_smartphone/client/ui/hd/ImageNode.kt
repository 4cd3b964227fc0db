package com.selvomex.cobblemon_smartphone.client.ui.hd

import net.minecraft.resources.ResourceLocation

/**
 * Image node: renders a texture into the content box.
 *
 * Renderer-side: draws via [HdCanvas.texture]. The texture is stretched to the content box; the
 * box's padding insets the draw rect.
 */
class ImageNode(
    var texture: ResourceLocation,
    var imageWidthDp: Float = 32f,
    var imageHeightDp: Float = 32f,
    var u0: Float = 0f,
    var v0: Float = 0f,
    var u1: Float = 1f,
    var v1: Float = 1f,
    var radius: Float = 0f,
    var borderWidth: Float = 0f,
    var borderColor: HdColorSpec = HdColorSpec.TRANSPARENT,
    var tint: HdColorSpec = HdColorSpec.Fixed(0xFFFFFFFF.toInt()),
    var filter: HdCanvas.TextureFilter = HdCanvas.TextureFilter.LINEAR,
) : HdNode() {

    /**
     * Reports the intrinsic size only; the drawn size follows the laid-out bounds, not these
     * values.
     */
    override fun measureContent(
        ctx: HdMeasureContext,
        availContentW: Float,
        availContentH: Float,
    ): Pair<Float, Float> = imageWidthDp to imageHeightDp

    override fun renderContent(rc: HdRenderContext) {
        val inner = bounds.inset(padding)
        // The full content box is used without keeping the aspect ratio, so the texture stretches
        // when bounds differ from imageWidthDp by imageHeightDp. The UV range selects a sub-region
        // of the texture, and radius and border are applied to the same rect.
        rc.canvas.texture(
            rl = texture,
            x = inner.x,
            y = inner.y,
            w = inner.width,
            h = inner.height,
            u0 = u0, v0 = v0, u1 = u1, v1 = v1,
            radius = radius,
            borderW = borderWidth,
            borderColor = borderColor.resolve(rc.colors),
            color = tint.resolve(rc.colors),
            filter = filter,
        )
    }
}
