/*
 * Maps a fixed dp design space onto window pixels with one uniform scale and a centering offset.
 * compute clamps its inputs, fits the design inside fractions of the window and returns an
 * immutable viewport. The other methods convert between dp, physical pixels, Minecraft GUI-scaled
 * units and bottom-left-origin GL scissor rects, which can be intersected to nest clips.
 */
package com.selvomex.cobblemon_smartphone.client.ui.hd

import kotlin.math.ceil
import kotlin.math.floor

/**
 * Viewport/scale source of truth for the HD-2D pipeline:
 * - design size in dp-space
 * - max usable width/height fraction
 * - uniform scale + centered origin
 */
data class HdViewport(
    val windowWidth: Int,
    val windowHeight: Int,
    val guiScale: Double,
    val designWidth: Float,
    val designHeight: Float,
    val scale: Float,
    val originX: Float,
    val originY: Float,
) {
    data class GlScissorRect(
        val x: Int,
        val y: Int,
        val width: Int,
        val height: Int,
    ) {
        val isEmpty: Boolean get() = width <= 0 || height <= 0

        /**
         * Returns the overlap of two rects: (0,0,10,10) with (5,5,10,10) gives (5,5,5,5), and
         * disjoint rects give zero width or height, which isEmpty reports.
         */
        fun intersect(other: GlScissorRect): GlScissorRect {
            val newX = maxOf(x, other.x)
            val newY = maxOf(y, other.y)
            val newRight = minOf(x + width, other.x + other.width)
            val newBottom = minOf(y + height, other.y + other.height)
            return GlScissorRect(
                x = newX,
                y = newY,
                width = (newRight - newX).coerceAtLeast(0),
                height = (newBottom - newY).coerceAtLeast(0)
            )
        }
    }

    fun toPhysX(dpX: Float): Float = originX + dpX * scale
    fun toPhysY(dpY: Float): Float = originY + dpY * scale
    fun toPhysSize(dpSize: Float): Float = dpSize * scale

    fun physMouseToDpX(physX: Double): Float = (physX.toFloat() - originX) / scale
    fun physMouseToDpY(physY: Double): Float = (physY.toFloat() - originY) / scale

    /** MC GUI-scaled mouse coordinates → dp-space */
    fun mcGuiMouseToDpX(mcMouseX: Double): Float = ((mcMouseX * guiScale).toFloat() - originX) / scale
    fun mcGuiMouseToDpY(mcMouseY: Double): Float = ((mcMouseY * guiScale).toFloat() - originY) / scale

    /** dp-space → MC GUI-scaled pose coordinates (for guiGraphics pose translation). */
    fun toMcGuiX(dpX: Float): Float = toPhysX(dpX) / guiScale.toFloat().coerceAtLeast(1f)
    fun toMcGuiY(dpY: Float): Float = toPhysY(dpY) / guiScale.toFloat().coerceAtLeast(1f)
    fun toMcGuiScale(dpSize: Float): Float = toPhysSize(dpSize) / guiScale.toFloat().coerceAtLeast(1f)

    /**
     * Convert dp-space rect to a GL scissor rect (physical pixels, Y origin bottom-left).
     */
    fun toGlScissor(dpX: Float, dpY: Float, dpW: Float, dpH: Float): GlScissorRect {
        // Edges round outward (floor for the start, ceil for the end) so partly covered pixels
        // stay inside the clip, then clamp to the window.
        val x0 = floor(toPhysX(dpX)).toInt().coerceIn(0, windowWidth)
        val x1 = ceil(toPhysX(dpX + dpW)).toInt().coerceIn(0, windowWidth)
        val yTop = floor(toPhysY(dpY)).toInt().coerceIn(0, windowHeight)
        val yBot = ceil(toPhysY(dpY + dpH)).toInt().coerceIn(0, windowHeight)
        // GL counts Y from the bottom: with window height 600, yTop 100 and yBot 300, the rect
        // starts at y 300 with height 200.
        return GlScissorRect(
            x = x0,
            y = (windowHeight - yBot).coerceIn(0, windowHeight),
            width = (x1 - x0).coerceAtLeast(0),
            height = (yBot - yTop).coerceAtLeast(0)
        )
    }

    companion object {
        const val MIN_USER_SCALE = 0.7f
        const val MAX_USER_SCALE = 1.45f

        fun compute(
            windowWidth: Int,
            windowHeight: Int,
            guiScale: Double,
            designWidth: Float,
            designHeight: Float,
            userScale: Float = 1.0f,
            maxWidthFraction: Float = 0.92f,
            maxHeightFraction: Float = 0.84f,
        ): HdViewport {
            // Floors of 1 keep the fit ratios finite and positive for a zero-size window.
            val safeW = windowWidth.coerceAtLeast(1)
            val safeH = windowHeight.coerceAtLeast(1)
            val safeGuiScale = guiScale.coerceAtLeast(1.0)
            val clampedUser = userScale.coerceIn(MIN_USER_SCALE, MAX_USER_SCALE)

            // The smaller ratio fits both axes and keeps the aspect ratio; for a 1000x800 window
            // and a 400x300 design, 920/400=2.3 and 672/300=2.24, so the base scale is 2.24.
            val baseScale = minOf(
                (safeW * maxWidthFraction) / designWidth,
                (safeH * maxHeightFraction) / designHeight
            )
            val maxFitScale = minOf(
                (safeW * 0.97f) / designWidth,
                (safeH * 0.97f) / designHeight
            ).coerceAtLeast(0.25f)

            // User scale can enlarge past baseScale only up to the 97% cap: 2.24*1.45=3.25 clamps
            // to 2.425 (970/400).
            val finalScale = (baseScale * clampedUser).coerceIn(0.25f, maxFitScale)
            // Centers the scaled design: 1000-400*2.425=30 gives originX 15. If the 0.25 floor
            // exceeds the fit, the origin goes negative and the design overflows evenly on both
            // sides.
            val originX = (safeW - designWidth * finalScale) * 0.5f
            val originY = (safeH - designHeight * finalScale) * 0.5f

            return HdViewport(
                windowWidth = safeW,
                windowHeight = safeH,
                guiScale = safeGuiScale,
                designWidth = designWidth,
                designHeight = designHeight,
                scale = finalScale,
                originX = originX,
                originY = originY
            )
        }
    }
}
