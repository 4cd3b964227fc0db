/*
 * Draws a collapsible card: a header row with an optional icon, a title, an optional subtitle and
 * a chevron, and, when expanded, the visible children stacked vertically under a thin divider.
 * measureContent stores the header height, and arrange uses it to place headerBounds, so measure
 * must run before arrange. renderContent and onMouseDown read headerBounds, so they rely on
 * arrange having already run. A left click on the header flips expanded and reports the new value
 * through onToggle.
 */
package com.selvomex.cobblemon_smartphone.client.ui.hd

import kotlin.math.max

/**
 * Uniwersalny akordeon: header (ikona + tytuł + podtytuł + strzałka) + body z dziećmi.
 *
 * Toggle: kliknięcie header'a przerzuca [expanded] i wywołuje [onToggle].
 */
class AccordionNode(
    var title: String,
    var expanded: Boolean = false,
    var subtitle: String? = null,
    var icon: HdIconAtlas.Icon? = null,
    var gap: Float = 6f,
    var headerPadding: HdPadding = HdPadding.symmetric(9f, 7f),
    var bodyPadding: HdPadding = HdPadding.only(6f, 9f, 9f, 9f),
    var radius: Float = 9f,
    var titleSizeDp: Float = 9.8f,
    var subtitleSizeDp: Float = 7.8f,
    var onToggle: ((Boolean) -> Unit)? = null
) : HdContainerNode() {

    /**
     * Placeholder header height, used until the first measureContent call replaces it.
     */
    private var cachedHeaderHeight = 26f
    private var headerBounds: HdBounds = HdBounds.EMPTY

    init {
        width = HdSizeSpec.Fill
    }

    override fun measureContent(ctx: HdMeasureContext, availContentW: Float, availContentH: Float): Pair<Float, Float> {
        // An unbounded width falls back to a fixed 180 dp, so the node never reports an infinite
        // size.
        val targetW = if (availContentW.isFinite()) availContentW else 180f
        val titleH = HdTextLayout.lineHeightDp(titleSizeDp, HdTextLayout.Weight.BOLD, ctx.viewportScale)
        val subH = if (subtitle.isNullOrBlank()) 0f else (2f + HdTextLayout.lineHeightDp(subtitleSizeDp, HdTextLayout.Weight.REGULAR, ctx.viewportScale))
        val iconH = if (icon != null) 13f else 0f
        cachedHeaderHeight = max(titleH + subH, max(iconH, 12f)) + headerPadding.vertical
        if (!expanded) return targetW to cachedHeaderHeight
        val visibleKids = children.filter { it.visible }
        if (visibleKids.isEmpty()) return targetW to cachedHeaderHeight
        val bodyAvailW = (targetW - bodyPadding.horizontal).coerceAtLeast(0f)
        // Gaps sit only between children, so three visible children with gap 6 add 12.
        var bodyH = gap * (visibleKids.size - 1)
        for (c in visibleKids) {
            // Children get unlimited height so each one reports its natural height.
            c.measure(ctx, bodyAvailW, Float.POSITIVE_INFINITY)
            bodyH += c.measuredHeight
        }
        // The 0.8 is the divider thickness, and it must match the offset in arrange and the
        // rectangle drawn in renderContent.
        val totalH = cachedHeaderHeight + 0.8f + bodyPadding.vertical + bodyH
        return targetW to totalH
    }

    override fun arrange(x: Float, y: Float, w: Float, h: Float) {
        super.arrange(x, y, w, h)
        // The header spans the full inner width at the top, using the height cached during
        // measurement.
        val inner = bounds.inset(padding)
        headerBounds = HdBounds(inner.x, inner.y, inner.width, cachedHeaderHeight)
        // When collapsed, the children are not arranged and keep the bounds from their last
        // expanded layout.
        if (!expanded) return
        val visibleKids = children.filter { it.visible }
        if (visibleKids.isEmpty()) return
        val bodyX = inner.x + bodyPadding.left
        val bodyW = (inner.width - bodyPadding.horizontal).coerceAtLeast(0f)
        var curY = headerBounds.bottom + 0.8f + bodyPadding.top
        for (c in visibleKids) {
            // Fill children stretch to the body width, and the others keep their measured width,
            // capped at the body width.
            val cw = when (c.width) {
                is HdSizeSpec.Fill -> bodyW
                else -> c.measuredWidth.coerceAtMost(bodyW)
            }
            c.arrange(bodyX, curY, cw, c.measuredHeight)
            curY += c.measuredHeight + gap
        }
    }

    override fun renderBackground(rc: HdRenderContext) {
        // An explicitly set background replaces the default bordered surface card.
        if (background != null) {
            super.renderBackground(rc)
            return
        }
        val c = rc.colors
        rc.canvas.rect(
            x = bounds.x, y = bounds.y, w = bounds.width, h = bounds.height,
            color = c.surface,
            radius = radius, borderW = 0.8f, borderColor = c.primaryBorder
        )
    }

    override fun renderContent(rc: HdRenderContext) {
        val c = rc.colors
        // Header hover
        val hdrHovered = headerBounds.contains(rc.mouseDpX, rc.mouseDpY)
        // The hover highlight is inset 1 dp inside the header, with a slightly smaller corner
        // radius that never drops below 2.
        if (hdrHovered) {
            rc.canvas.rect(
                x = headerBounds.x + 1f, y = headerBounds.y + 1f,
                w = (headerBounds.width - 2f).coerceAtLeast(0f),
                h = (headerBounds.height - 2f).coerceAtLeast(0f),
                color = c.surfaceHover,
                radius = (radius - 1f).coerceAtLeast(2f)
            )
        }
        val hInner = headerBounds.inset(headerPadding)
        var curX = hInner.x
        // Ikona opcjonalna
        icon?.let {
            val iconSize = 13f
            rc.canvas.icon(it, curX, hInner.y + (hInner.height - iconSize) * 0.5f, iconSize, c.primary)
            curX += iconSize + 6f
        }
        // Chevron
        val chevronSize = 11f
        // The chevron is right-aligned. The text may use the width between the icon (or the left
        // edge) and the chevron, minus a 6 dp gap.
        val chevronX = hInner.right - chevronSize
        // Title + subtitle
        val textMaxW = (chevronX - curX - 6f).coerceAtLeast(0f)
        val titleH = rc.canvas.lineHeight(titleSizeDp, HdTextLayout.Weight.BOLD)
        val subH = if (subtitle.isNullOrBlank()) 0f else rc.canvas.lineHeight(subtitleSizeDp, HdTextLayout.Weight.REGULAR)
        val textBlockH = titleH + (if (subtitle.isNullOrBlank()) 0f else (2f + subH))
        // The title and subtitle block is centred vertically within the inner header area.
        val textTopY = hInner.y + (hInner.height - textBlockH) * 0.5f
        val trimmedTitle = rc.canvas.truncate(title, textMaxW, titleSizeDp, HdTextLayout.Weight.BOLD)
        rc.canvas.text(trimmedTitle, curX, textTopY, titleSizeDp, c.textDark, HdTextLayout.Weight.BOLD)
        if (!subtitle.isNullOrBlank()) {
            val trimmedSub = rc.canvas.truncate(subtitle!!, textMaxW, subtitleSizeDp, HdTextLayout.Weight.REGULAR)
            rc.canvas.text(trimmedSub, curX, textTopY + titleH + 2f, subtitleSizeDp, c.textDarkMuted, HdTextLayout.Weight.REGULAR)
        }
        val chevronIcon = if (expanded) HdIconAtlas.Icon.CHEVRON_UP else HdIconAtlas.Icon.CHEVRON_DOWN
        rc.canvas.icon(chevronIcon, chevronX, hInner.y + (hInner.height - chevronSize) * 0.5f, chevronSize, c.textDarkMuted)

        // Body
        if (expanded) {
            val visibleKids = children.filter { it.visible }
            if (visibleKids.isNotEmpty()) {
                // Linia oddzielająca header od body (kolor obramowania z obniżoną alfą)
                val divCol = (c.primaryBorder and 0x00FFFFFF) or 0x59000000
                rc.canvas.rect(
                    x = headerBounds.x + 6f, y = headerBounds.bottom,
                    w = (headerBounds.width - 12f).coerceAtLeast(0f), h = 0.8f,
                    color = divCol
                )
                for (child in visibleKids) child.render(rc)
            }
        }
    }

    /**
     * Children are tested only when expanded, because collapsed children still hold bounds from an
     * earlier layout.
     */
    override fun hitTest(dpX: Float, dpY: Float, outPath: MutableList<HdNode>) {
        if (!visible || !bounds.contains(dpX, dpY)) return
        outPath.add(this)
        if (expanded) {
            for (c in children) c.hitTest(dpX, dpY, outPath)
        }
    }

    override fun onMouseDown(dpX: Float, dpY: Float, button: Int, state: HdStateStore): Boolean {
        if (button == 0 && headerBounds.contains(dpX, dpY)) {
            // Only the flag changes here. The header height and body placement follow from the
            // next measure and arrange pass.
            expanded = !expanded
            onToggle?.invoke(expanded)
            return true
        }
        // Other buttons, and clicks outside the header, fall through to the base handling.
        return super.onMouseDown(dpX, dpY, button, state)
    }
}
