/*
 * Per-side insets in dp; HdNode.measure subtracts the horizontal and vertical totals from the
 * space it offers to content. The companion builds uniform, symmetric or per-side values, and
 * unset sides default to zero.
 */
package com.selvomex.cobblemon_smartphone.client.ui.hd

data class HdPadding(
    val top: Float = 0f,
    val right: Float = 0f,
    val bottom: Float = 0f,
    val left: Float = 0f,
) {
    val horizontal: Float get() = left + right
    val vertical: Float get() = top + bottom

    companion object {
        val ZERO: HdPadding = HdPadding()

        fun all(dp: Float): HdPadding = HdPadding(dp, dp, dp, dp)

        /**
         * For example, symmetric(horizontal = 4f) sets left and right to 4, so horizontal totals
         * 8.
         */
        fun symmetric(
            horizontal: Float = 0f,
            vertical: Float = 0f,
        ): HdPadding = HdPadding(top = vertical, right = horizontal, bottom = vertical, left = horizontal)

        fun only(
            top: Float = 0f,
            right: Float = 0f,
            bottom: Float = 0f,
            left: Float = 0f,
        ): HdPadding = HdPadding(top, right, bottom, left)
    }
}
