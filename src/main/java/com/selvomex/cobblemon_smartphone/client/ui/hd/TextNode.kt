/*
 * TextNode lays text out into a cached list of lines during measurement, then draws and hit-tests
 * from that cache. measureContent must run before renderContent and onMouseDown, because both read
 * cachedLines and cachedLineHeight, and onMouseDown also reads cachedScale; all three are set
 * during measurement. Single-line mode can truncate to the available width, while wrap mode breaks
 * the text through HdTextLayout and keeps at most maxLines lines. With socialMarkup on, mention
 * and hashtag spans are drawn bold in their own colors, and a left click on a hashtag passes the
 * tag to onHashtagClick.
 */
package com.selvomex.cobblemon_smartphone.client.ui.hd

/**
 * Simple static text. Supports single-line (optional ellipsis truncation) and a minimal wrap mode
 * with [maxLines].
 */
class TextNode(
    var text: String,
    var fontSizeDp: Float = 10f,
    var weight: HdTextLayout.Weight = HdTextLayout.Weight.REGULAR,
    var fontId: String = "default",
    var color: HdColorSpec = HdColorSpec.Token("text_dark"),
    var align: HdAlign = HdAlign.START,
    var wrap: Boolean = false,
    var maxLines: Int = Int.MAX_VALUE,
    var ellipsis: Boolean = true,
    /** When true, @mentions and #hashtags use primary/gold coloring (overrides [color] per span). */
    var socialMarkup: Boolean = false,
    var onHashtagClick: ((String) -> Unit)? = null,
) : HdNode() {

    /**
     * These are the lines from the last measure pass, so drawing and clicks reflect the text and
     * width as they were at that pass.
     */
    private var cachedLines: List<HdTextLayout.WrappedLine> = emptyList()
    private var cachedLineHeight: Float = 12f
    /**
     * The viewport scale from the last measure is kept so onMouseDown, which has no measure
     * context, can measure span widths the same way.
     */
    private var cachedScale: Float = 1f
    /**
     * This is the width the lines were laid out against, and it stays -1 until the first measure.
     */
    private var cachedWrapW: Float = -1f

    protected override fun measureContent(ctx: HdMeasureContext, availContentW: Float, availContentH: Float): Pair<Float, Float> {
        cachedScale = ctx.viewportScale
        cachedLineHeight = HdTextLayout.lineHeightDp(fontSizeDp, weight, ctx.viewportScale, fontId)

        // Empty text still reports one line of height with zero width, so an empty label keeps its
        // row.
        if (text.isEmpty()) {
            cachedLines = emptyList()
            cachedWrapW = availContentW
            return 0f to cachedLineHeight
        }

        if (!wrap) {
            // Truncation happens only when the width is bounded and ellipsis is on; an unbounded
            // width keeps the full text.
            val display = if (availContentW.isFinite() && ellipsis) {
                HdTextLayout.truncateDp(text, availContentW, fontSizeDp, weight, ctx.viewportScale, fontId = fontId)
            } else {
                text
            }
            // Markup is parsed from the possibly truncated string, so the spans match exactly what
            // gets drawn.
            val spans = if (socialMarkup) HdTextLayout.parseSocialSpans(display) else listOf(HdTextLayout.StyledSpan(display))
            val w = HdTextLayout.measureWidthDp(display, fontSizeDp, weight, ctx.viewportScale, fontId)
            cachedLines = listOf(HdTextLayout.WrappedLine(spans, w))
            cachedWrapW = availContentW
            return w to cachedLineHeight
        }

        // An unbounded width is replaced by 10,000 dp so the wrap helpers always receive a finite
        // target.
        val targetW = if (availContentW.isFinite()) availContentW else 10_000f
        val wrapped = if (socialMarkup) {
            HdTextLayout.wrapSocialText(text, targetW, fontSizeDp, ctx.viewportScale, fontId)
        } else {
            HdTextLayout.wrapPlainText(text, targetW, fontSizeDp, weight, ctx.viewportScale, fontId)
                .map { line ->
                    HdTextLayout.WrappedLine(
                        listOf(HdTextLayout.StyledSpan(line)),
                        HdTextLayout.measureWidthDp(line, fontSizeDp, weight, ctx.viewportScale, fontId),
                    )
                }
        }
        // Extra lines are dropped with no marker: for example, 5 wrapped lines with maxLines 3
        // keep the first 3, and the height becomes 3 × line height.
        val limited = if (wrapped.size > maxLines) wrapped.take(maxLines) else wrapped
        cachedLines = limited
        cachedWrapW = targetW
        val maxLineW = limited.maxOfOrNull { it.widthDp } ?: 0f
        // Height is at least one line, even if wrapping yields no lines.
        val totalH = limited.size.coerceAtLeast(1) * cachedLineHeight
        return maxLineW to totalH
    }

    protected override fun renderContent(rc: HdRenderContext) {
        // Empty text draws nothing, even though measurement reserved one line of height for it.
        if (cachedLines.isEmpty()) return
        val inner = bounds.inset(padding)
        val baseColor = color.resolve(rc.colors)
        val mentionCol = rc.colors.primary
        val hashtagCol = rc.colors.contentGold
        var cy = inner.y
        for (line in cachedLines) {
            var penX = lineStartX(line, inner)
            for (span in line.spans) {
                val spanCol = when (span.kind) {
                    HdTextLayout.StyledSpan.Kind.PLAIN -> baseColor
                    HdTextLayout.StyledSpan.Kind.MENTION -> mentionCol
                    HdTextLayout.StyledSpan.Kind.HASHTAG -> hashtagCol
                }
                // Non-plain spans always use bold, whatever weight is set; onMouseDown repeats
                // this rule so that its widths match what was drawn.
                val spanWeight = if (span.kind == HdTextLayout.StyledSpan.Kind.PLAIN) weight else HdTextLayout.Weight.BOLD
                // The width returned by canvas.text advances the pen, so each span starts where
                // the previous one ended.
                penX += rc.canvas.text(
                    span.text,
                    penX,
                    cy,
                    fontSizeDp,
                    spanCol,
                    spanWeight,
                    fontId,
                )
            }
            cy += cachedLineHeight
        }
    }

    /**
     * STRETCH is handled like START. For an inner width of 100 and a line of 60, CENTER starts at
     * x+20 and END at x+40; a line wider than the inner box starts left of inner.x.
     */
    private fun lineStartX(line: HdTextLayout.WrappedLine, inner: HdBounds): Float = when (align) {
        HdAlign.START, HdAlign.STRETCH -> inner.x
        HdAlign.CENTER -> inner.x + (inner.width - line.widthDp) * 0.5f
        HdAlign.END -> inner.x + (inner.width - line.widthDp)
    }

    override fun onMouseDown(dpX: Float, dpY: Float, button: Int, state: HdStateStore): Boolean {
        // Only left-button clicks (button 0) on social text with a handler and laid-out lines are
        // examined; everything else goes to the base handler.
        if (button != 0 || !socialMarkup || onHashtagClick == null || cachedLines.isEmpty()) {
            return super.onMouseDown(dpX, dpY, button, state)
        }
        val inner = bounds.inset(padding)
        // The row index is clamped, so a click above the first line maps to line 0 and one below
        // the last maps to the last line; the span is then resolved from the X position.
        val idx = ((dpY - inner.y) / cachedLineHeight).toInt().coerceIn(0, cachedLines.lastIndex)
        val line = cachedLines[idx]
        // Only a hashtag span lying under the click's X position is reported.
        var penX = lineStartX(line, inner)
        var tagSpan: HdTextLayout.StyledSpan? = null
        for (span in line.spans) {
            val spanWeight = if (span.kind == HdTextLayout.StyledSpan.Kind.PLAIN) weight else HdTextLayout.Weight.BOLD
            val w = HdTextLayout.measureWidthDp(span.text, fontSizeDp, spanWeight, cachedScale, fontId)
            // Span ranges are half-open, so a click exactly on a boundary belongs to the next
            // span; hitting a non-hashtag span ends the search with no tag.
            if (dpX >= penX && dpX < penX + w) {
                if (span.kind == HdTextLayout.StyledSpan.Kind.HASHTAG) tagSpan = span
                break
            }
            penX += w
        }
        if (tagSpan != null) {
            // The handler receives the tag without its leading #, so "#news" becomes "news".
            onHashtagClick?.invoke(tagSpan.text.removePrefix("#"))
            return true
        }
        return super.onMouseDown(dpX, dpY, button, state)
    }
}
