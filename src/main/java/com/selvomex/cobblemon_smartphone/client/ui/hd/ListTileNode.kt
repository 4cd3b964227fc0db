/*
 * A list row card node that sizes itself from fixed widths for its leading icon, title and
 * subtitle text, trailing text, chevron and visible child nodes, then draws all of them inside its
 * padding. measureContent caches the total trailing-children width in trailingChildrenWidth, and
 * renderContent reads it later, so a measure pass must come before rendering. arrange places the
 * visible children against the right edge, left of the chevron. renderContent then walks a
 * right-to-left cursor past the chevron, children and trailing text, and the title column gets
 * whatever width is left. Disabled rows use muted colors and reject mouse presses.
 */
package com.selvomex.cobblemon_smartphone.client.ui.hd

/**
 * Universal slot-style list row card.
 *
 * Layout:
 * ```
 * [padding]
 *   [leadingIcon?]  [title]                  [trailingChildren...]
 *                   [subtitle?]
 * [/padding]
 * ```
 *
 * The card itself can be clicked when [onClick] is set; the background
 * switches to the hover surface while hovered. Disabled rows render in
 * muted colors and ignore mouse presses.
 */
class ListTileNode(
    var title: String,
    var subtitle: String? = null,
    var leadingIcon: HdIconAtlas.Icon? = null,
    var leadingIconColor: HdColorSpec = HdColorSpec.Token("primary"),
    var trailingText: String? = null,
    var showChevron: Boolean = false,
    var enabled: Boolean = true,
    var radius: Float = 8f,
    var showBackground: Boolean = true,
    /** Font size (DP) for the title. */
    var titleSizeDp: Float = 9.6f,
    /** Font size (DP) for the subtitle line. */
    var subtitleSizeDp: Float = 7.8f
) : HdContainerNode() {

    init {
        // Default fill width so the tile works in vertical menus.
        width = HdSizeSpec.Fill
        padding = HdPadding.symmetric(9f, 6f)
    }

    /** Total width of the visible trailing children, cached by [measureContent]. */
    private var trailingChildrenWidth: Float = 0f

    override fun measureContent(
        ctx: HdMeasureContext,
        availContentW: Float,
        availContentH: Float
    ): Pair<Float, Float> {
        // Pre-measure trailing children.
        val visibleTrailing = children.filter { it.visible }
        var trailingW = 0f
        var trailingMaxH = 0f
        // Children are measured with unbounded height so they report their natural height, with a
        // 6 DP gap between neighbours. For example, widths 20 and 30 give trailingW = 20 + 6 + 30
        // = 56.
        visibleTrailing.forEachIndexed { idx, c ->
            c.measure(ctx, availContentW, Float.POSITIVE_INFINITY)
            if (idx > 0) trailingW += 6f
            trailingW += c.measuredWidth
            if (c.measuredHeight > trailingMaxH) trailingMaxH = c.measuredHeight
        }
        trailingChildrenWidth = trailingW

        // 22 DP is the 14 DP icon plus the 8 DP gap that renderContent advances past it.
        val leadingW = if (leadingIcon != null) 22f else 0f
        val trailingTxtW = if (trailingText.isNullOrBlank()) 0f else
            HdTextLayout.measureWidthDp(trailingText!!, 8.6f, HdTextLayout.Weight.MEDIUM, ctx.viewportScale) + 6f
        // 15 DP matches the 11 DP chevron plus its 4 DP gap, which is the same amount arrange
        // reserves.
        val chevronW = if (showChevron) 15f else 0f

        val titleW = HdTextLayout.measureWidthDp(title, titleSizeDp, HdTextLayout.Weight.BOLD, ctx.viewportScale)
        val subW = if (subtitle.isNullOrBlank()) 0f else
            HdTextLayout.measureWidthDp(subtitle!!, subtitleSizeDp, HdTextLayout.Weight.REGULAR, ctx.viewportScale)

        val titleH = HdTextLayout.lineHeightDp(titleSizeDp, HdTextLayout.Weight.BOLD, ctx.viewportScale)
        val subH = if (subtitle.isNullOrBlank()) 0f else 2f + HdTextLayout.lineHeightDp(subtitleSizeDp, HdTextLayout.Weight.REGULAR, ctx.viewportScale)

        // For example, with an icon, a 60 DP title, no trailing text, children totalling 56 and a
        // chevron, the width is 22 + 60 + 0 + 62 + 15 = 159.
        val contentW = leadingW + maxOf(titleW, subW) + trailingTxtW +
            (if (trailingW > 0f) trailingW + 6f else 0f) + chevronW
        // A 14 DP floor keeps the row at least as tall as the icon, even with no icon or with very
        // short text.
        val contentH = maxOf(titleH + subH, if (leadingIcon != null) 14f else 0f, trailingMaxH, 14f)
        // When the available width is finite, the tile reports all of it, so it fills the row. The
        // natural width is used only when the width is unbounded.
        return (if (availContentW.isFinite()) availContentW else contentW) to contentH
    }

    override fun arrange(x: Float, y: Float, w: Float, h: Float) {
        super.arrange(x, y, w, h)
        // Trailing children sit at the right edge, centered vertically.
        val visibleTrailing = children.filter { it.visible }
        if (visibleTrailing.isEmpty()) return
        val inner = bounds.inset(padding)
        val chevronReserve = if (showChevron) 15f else 0f
        // Children end before the chevron's reserved strip, so the two never overlap.
        var rightX = inner.right - chevronReserve
        // We right-align the *last* trailing child first, then stack leftward.
        for (i in visibleTrailing.indices.reversed()) {
            val c = visibleTrailing[i]
            val cw = c.measuredWidth
            val ch = c.measuredHeight
            var cx = rightX - cw
            // A child that would cross the left inner edge is clamped to it, so overflowing
            // children overlap each other instead of leaving the card.
            if (cx < inner.x) cx = inner.x
            val cy = inner.y + (inner.height - ch) * 0.5f
            c.arrange(cx, cy, cw, ch)
            // This 6 DP gap matches the spacing counted in measureContent.
            rightX = cx - 6f
        }
    }

    override fun renderBackground(rc: HdRenderContext) {
        // An explicitly set background replaces the surface, hover and border drawing below.
        if (background != null) {
            super.renderBackground(rc)
            return
        }
        if (!showBackground) return
        val c = rc.colors
        // Hover feedback appears only when the row is enabled and clickable.
        val hovered = enabled && onClick != null && isHovered(rc)
        val bg = when {
            !enabled -> c.buttonDisabledBg
            hovered -> c.surfaceHover
            else -> c.surface
        }
        rc.canvas.rect(
            bounds.x, bounds.y, bounds.width, bounds.height,
            bg,
            radius,
            0.8f,
            c.primaryBorder
        )
    }

    override fun renderContent(rc: HdRenderContext) {
        val c = rc.colors
        val inner = bounds.inset(padding)
        var leftX = inner.x
        val rightLimit = inner.right

        if (leadingIcon != null) {
            val ic = leadingIcon!!
            val size = 14f
            val iconColor = if (enabled) leadingIconColor.resolve(c) else c.textDarkMuted
            rc.canvas.icon(
                ic, leftX, inner.y + (inner.height - size) * 0.5f, size, iconColor
            )
            leftX += size + 8f
        }

        // trailMost starts at the right inner edge. Each trailing element drawn moves it left, and
        // the title column must stay left of it.
        var trailMost = rightLimit
        if (showChevron) {
            val csize = 11f
            rc.canvas.icon(
                HdIconAtlas.Icon.CHEVRON_RIGHT,
                trailMost - csize, inner.y + (inner.height - csize) * 0.5f, csize,
                c.textDarkMuted
            )
            trailMost -= csize + 4f
        }

        // Trailing children right-aligned.
        val visibleTrailing = children.filter { it.visible }
        if (visibleTrailing.isNotEmpty()) {
            for (cc in visibleTrailing) {
                cc.render(rc)
            }
            // Children were already placed by arrange, so here only their cached total width plus
            // a 6 DP gap is subtracted from the cursor.
            trailMost -= trailingChildrenWidth + 6f
        }

        if (!trailingText.isNullOrBlank()) {
            val tStr = trailingText!!
            // This width comes from the canvas at draw time, not from the viewportScale-based
            // measurement used in measureContent.
            val tW = rc.canvas.measureText(tStr, 8.6f, HdTextLayout.Weight.MEDIUM)
            val tH = rc.canvas.lineHeight(8.6f, HdTextLayout.Weight.MEDIUM)
            val tCol = if (enabled) c.textDarkMuted else c.textMuted
            rc.canvas.text(
                tStr, trailMost - tW, inner.y + (inner.height - tH) * 0.5f,
                8.6f, tCol, HdTextLayout.Weight.MEDIUM
            )
            trailMost -= tW + 6f
        }

        // Title + subtitle column
        val maxTextW = maxOf(0f, trailMost - leftX)
        val titleH = rc.canvas.lineHeight(titleSizeDp, HdTextLayout.Weight.BOLD)
        val sub = subtitle
        val hasSub = !sub.isNullOrBlank()
        val subH = if (hasSub) rc.canvas.lineHeight(subtitleSizeDp, HdTextLayout.Weight.REGULAR) else 0f
        val textBlockH = titleH + if (hasSub) 2f + subH else 0f
        // The title and optional subtitle are centred vertically as a single block. For example,
        // an inner height of 30 and a block height of 20 put the top at inner.y + 5.
        val textTopY = inner.y + (inner.height - textBlockH) * 0.5f

        val titleCol = if (enabled) c.textDark else c.textDarkMuted
        val titleStr = rc.canvas.truncate(
            title, maxTextW, titleSizeDp, HdTextLayout.Weight.BOLD
        )
        rc.canvas.text(titleStr, leftX, textTopY, titleSizeDp, titleCol, HdTextLayout.Weight.BOLD)
        // Checking sub for null lets the compiler treat it as non-null for truncate.
        if (sub != null && hasSub) {
            val subStr = rc.canvas.truncate(
                sub, maxTextW, subtitleSizeDp, HdTextLayout.Weight.REGULAR
            )
            rc.canvas.text(
                subStr, leftX, textTopY + titleH + 2f, subtitleSizeDp,
                c.textDarkMuted, HdTextLayout.Weight.REGULAR
            )
        }
    }

    override fun onMouseDown(dpX: Float, dpY: Float, button: Int, state: HdStateStore): Boolean {
        // A disabled row returns false, so the press is reported as unhandled and never reaches
        // the base click handling.
        if (!enabled) return false
        return super.onMouseDown(dpX, dpY, button, state)
    }
}
