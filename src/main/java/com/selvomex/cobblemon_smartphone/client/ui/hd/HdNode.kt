/*
 * Base class for nodes that are laid out and drawn in three passes: measure turns the size specs,
 * padding and min/max limits into measuredWidth and measuredHeight, and subclasses supply the
 * content size. Arrange then stores the final rectangle in bounds, and render draws the background
 * and then the content inside it. Render, hit testing and hover checks all read bounds, so arrange
 * must run before them. Input arrives through hitTest, which collects nodes under a point, and the
 * mouse handlers; by default only onMouseDown acts, running onClick on a left click.
 */
package com.selvomex.cobblemon_smartphone.client.ui.hd

import kotlin.math.min

abstract class HdNode {
    var id: String? = null
    var width: HdSizeSpec = HdSizeSpec.Wrap
    var height: HdSizeSpec = HdSizeSpec.Wrap
    var minWidth: Float = 0f
    var minHeight: Float = 0f
    var maxWidth: Float = Float.POSITIVE_INFINITY
    var maxHeight: Float = Float.POSITIVE_INFINITY
    var padding: HdPadding = HdPadding.ZERO
    var visible: Boolean = true
    var clipChildren: Boolean = false
    var tooltip: String? = null

    var background: HdBackground? = null
    var hoverBackground: HdBackground? = null
    var onClick: (() -> Unit)? = null

    /**
     * Outer size including padding, written by measure; a hidden node measures to zero.
     */
    var measuredWidth: Float = 0f; protected set
    var measuredHeight: Float = 0f; protected set
    /**
     * Set by arrange and read by render, hitTest and isHovered.
     */
    var bounds: HdBounds = HdBounds.EMPTY; protected set

    fun measure(ctx: HdMeasureContext, availW: Float, availH: Float) {
        // A hidden node takes no space and skips content measurement, and its bounds are left
        // unchanged.
        if (!visible) {
            measuredWidth = 0f
            measuredHeight = 0f
            return
        }
        // Max limits cap the space offered to content. For example, a node with maxWidth 200
        // inside 500 measures its content against 200 minus padding.
        val cappedAvailW = min(availW, maxWidth)
        val cappedAvailH = min(availH, maxHeight)

        // Fill, Weight and Wrap all offer the full capped space to content; only Fixed offers its
        // own dp.
        val targetOuterW = when (val w = width) {
            is HdSizeSpec.Fixed -> w.dp
            is HdSizeSpec.Fill -> cappedAvailW
            is HdSizeSpec.Weight -> cappedAvailW
            is HdSizeSpec.Wrap -> cappedAvailW
        }
        val targetOuterH = when (val h = height) {
            is HdSizeSpec.Fixed -> h.dp
            is HdSizeSpec.Fill -> cappedAvailH
            is HdSizeSpec.Weight -> cappedAvailH
            is HdSizeSpec.Wrap -> cappedAvailH
        }

        // Padding is subtracted before measuring content and clamped at zero, so a width of 10
        // with 8+8 padding offers 0, not -6. Space offered to content can still be infinite when
        // the parent is unbounded.
        val innerAvailW = (targetOuterW - padding.horizontal).coerceAtLeast(0f)
        val innerAvailH = (targetOuterH - padding.vertical).coerceAtLeast(0f)
        val (contentW, contentH) = measureContent(ctx, innerAvailW, innerAvailH)

        // Fill/Weight take the full available size only when it is bounded; otherwise they wrap content.
        val rawW = when (val w = width) {
            is HdSizeSpec.Fixed -> w.dp
            is HdSizeSpec.Fill -> if (availW.isFinite()) availW else contentW + padding.horizontal
            is HdSizeSpec.Weight -> if (availW.isFinite()) availW else contentW + padding.horizontal
            is HdSizeSpec.Wrap -> contentW + padding.horizontal
        }
        // Example: a Wrap height with content 30 and padding 4+4 gives 38. Fill with an infinite
        // availH falls back to the same 38.
        val rawH = when (val h = height) {
            is HdSizeSpec.Fixed -> h.dp
            is HdSizeSpec.Fill -> if (availH.isFinite()) availH else contentH + padding.vertical
            is HdSizeSpec.Weight -> if (availH.isFinite()) availH else contentH + padding.vertical
            is HdSizeSpec.Wrap -> contentH + padding.vertical
        }

        // The min/max clamp is applied last, so Fill inside 500 with maxWidth 200 ends at 200.
        // minWidth must not exceed maxWidth, or coerceIn throws.
        measuredWidth = rawW.coerceIn(minWidth, maxWidth)
        measuredHeight = rawH.coerceIn(minHeight, maxHeight)
    }

    /**
     * Returns the content size for the inner space, which may be infinite in either axis.
     */
    protected abstract fun measureContent(ctx: HdMeasureContext, availContentW: Float, availContentH: Float): Pair<Float, Float>

    /**
     * Stores the rectangle as given; w and h are not checked against the measured size.
     */
    open fun arrange(x: Float, y: Float, w: Float, h: Float) {
        bounds = HdBounds(x, y, w, h)
    }

    fun render(rc: HdRenderContext) {
        if (!visible || bounds.width <= 0f || bounds.height <= 0f) return

        renderBackground(rc)
        // The background is drawn outside the clip. Content is drawn only when pushClip reports a
        // visible area, and popClip runs in every case, including on exception, so pushes and pops
        // stay paired.
        if (clipChildren) {
            val c = rc.canvas
            val visibleClip = c.pushClip(bounds.x, bounds.y, bounds.width, bounds.height)
            try {
                if (visibleClip) {
                    renderContent(rc)
                }
            } finally {
                c.popClip()
            }
        } else {
            renderContent(rc)
        }
    }

    protected open fun renderBackground(rc: HdRenderContext) {
        val isHovered = isHovered(rc)
        // When hovered, hoverBackground takes precedence over background. With neither set,
        // nothing is drawn.
        val bg = (if (isHovered) hoverBackground else null) ?: background ?: return
        
        val x = bounds.x
        val y = bounds.y
        val w = bounds.width
        val h = bounds.height

        if (bg.shadowBlur > 0f) {
            val sCol = bg.shadowColor.resolve(rc.colors)
            // The top byte of the packed color is alpha; a fully transparent shadow is skipped.
            if ((sCol ushr 24 and 0xFF) > 0) {
                rc.canvas.shadow(x, y, w, h, bg.radius, bg.shadowBlur, bg.shadowOffsetY, sCol)
            }
        }

        val topCol = bg.color.resolve(rc.colors)
        // With no bottom color, the fill is flat and uses the top color.
        val botCol = bg.colorBottom?.resolve(rc.colors) ?: topCol
        val brdCol = bg.borderColor.resolve(rc.colors)
        
        // Draws if either gradient end or the border is visible; a zero border width counts as no
        // border.
        val hasFill = (topCol ushr 24 and 0xFF) > 0 || (botCol ushr 24 and 0xFF) > 0
        val hasBorder = bg.borderWidth > 0f && (brdCol ushr 24 and 0xFF) > 0

        if (hasFill || hasBorder) {
            rc.canvas.rectCorners(
                    x, y,
                    w, h,
                    bg.radius, bg.radius, bg.radius, bg.radius,
                    topCol,
                    botCol,
                    bg.borderWidth,
                    brdCol,
            )
        }
    }

    protected abstract fun renderContent(rc: HdRenderContext)

    /**
     * Adds only this node to the path; overriding nodes can append more.
     */
    open fun hitTest(dpX: Float, dpY: Float, outPath: MutableList<HdNode>) {
        if (!visible) return
        if (bounds.contains(dpX, dpY)) {
            outPath += this
        }
    }

    open fun onMouseDown(dpX: Float, dpY: Float, button: Int, state: HdStateStore): Boolean {
        // Only button 0 runs onClick, and returning true marks the press as handled.
        if (button == 0 && onClick != null) {
            onClick?.invoke()
            return true
        }
        return false
    }

    /**
     * By default, drag, release and scroll are not consumed.
     */
    open fun onMouseDrag(dpX: Float, dpY: Float, state: HdStateStore): Boolean = false
    open fun onMouseUp(dpX: Float, dpY: Float, button: Int, state: HdStateStore): Boolean = false
    open fun onScroll(dpX: Float, dpY: Float, deltaY: Double, state: HdStateStore): Boolean = false

    protected fun isHovered(rc: HdRenderContext): Boolean {
        val nodeId = id
        // When both this node's id and the store's hoveredId are set, hover follows the id match.
        // Otherwise it falls back to testing the mouse position against bounds.
        return if (nodeId != null && rc.state.hoveredId != null) {
            rc.state.hoveredId == nodeId
        } else {
            bounds.contains(rc.mouseDpX, rc.mouseDpY)
        }
    }
}
