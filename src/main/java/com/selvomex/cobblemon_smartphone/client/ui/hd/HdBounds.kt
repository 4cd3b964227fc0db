/*
 * Immutable axis-aligned rectangle with derived edges and center, edge-inclusive hit testing and
 * padding insets.
 */
package com.selvomex.cobblemon_smartphone.client.ui.hd

data class HdBounds(val x: Float = 0f, val y: Float = 0f, val width: Float = 0f, val height: Float = 0f) {
    val right: Float get() = x + width
    val bottom: Float get() = y + height
    val centerX: Float get() = x + width * 0.5f
    val centerY: Float get() = y + height * 0.5f
    fun contains(px: Float, py: Float): Boolean = px >= x && px <= right && py >= y && py <= bottom
    /**
     * Inset sizes never drop below 0: width 10 with horizontal padding 14 gives width 0, though x
     * still moves by padding.left.
     */
    fun inset(padding: HdPadding): HdBounds = HdBounds(x + padding.left, y + padding.top, (width - padding.horizontal).coerceAtLeast(0f), (height - padding.vertical).coerceAtLeast(0f))

    companion object {
        val EMPTY = HdBounds()
    }
}
