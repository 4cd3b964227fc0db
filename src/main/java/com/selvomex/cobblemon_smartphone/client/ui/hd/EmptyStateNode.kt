/*
 * Draws a centered placeholder panel with an optional icon badge, a title, wrapped description
 * text and an optional action button. measureContent works out the height and caches the title
 * height, description lines and button size. arrange pins the button to the bottom center of the
 * content area. renderContent draws from the top down using those cached values, and onMouseDown
 * checks clicks against the stored button bounds. Calls must therefore run in the order measure,
 * arrange, then render or mouse handling.
 */
package com.selvomex.cobblemon_smartphone.client.ui.hd

import com.selvomex.cobblemon_smartphone.theme.SmartphoneThemeColors

/**
 * Shared "nothing here" panel.
 *
 * Layout (stacked from the top of the node's content area):
 *   - optional icon (circle badge)
 *   - title (bold)
 *   - optional description (auto-wrapped, muted)
 *   - optional action button
 */
class EmptyStateNode(
    var title: String,
    var description: String? = null,
    var icon: HdIconAtlas.Icon? = HdIconAtlas.Icon.INFO,
    var iconColor: HdColorSpec = HdColorSpec.Token("primary"),
    var actionLabel: String? = null,
    var actionIcon: HdIconAtlas.Icon? = null,
    var onAction: (() -> Unit)? = null,
) : HdNode() {

    // Cached measurements
    private var cachedDescLines: List<String> = emptyList()
    private var cachedDescLineH = 11f
    private var cachedTitleH = 13f
    private var actionButtonBounds: HdBounds = HdBounds.EMPTY
    private var actionBtnW = 0f
    private var actionBtnH = 22f

    init {
        width = HdSizeSpec.Fill
        padding = HdPadding.symmetric(horizontal = 16f, vertical = 20f)
    }

    override fun measureContent(ctx: HdMeasureContext, availContentW: Float, availContentH: Float): Pair<Float, Float> {
        // With unbounded width the panel falls back to 180dp, and the description also wraps to
        // that width.
        val w = if (availContentW.isFinite()) availContentW else 180f
        // renderContent also advances 40 after the badge, so these two values must stay equal.
        val iconH = if (icon != null) 40f else 0f  // 32dp circle badge + spacing
        cachedTitleH = HdTextLayout.lineHeightDp(10.6f, HdTextLayout.Weight.BOLD, ctx.viewportScale)
        var h = iconH + cachedTitleH
        if (!description.isNullOrBlank()) {
            cachedDescLineH = HdTextLayout.lineHeightDp(8.8f, HdTextLayout.Weight.REGULAR, ctx.viewportScale)
            cachedDescLines = HdTextLayout.wrapPlainText(
                description!!, w, 8.8f, HdTextLayout.Weight.REGULAR, ctx.viewportScale
            )
            // At least one line height is always reserved. For example, 3 wrapped lines at 11 each
            // give 4 + 33 = 37.
            h += 4f + cachedDescLines.size.coerceAtLeast(1) * cachedDescLineH
        } else {
            cachedDescLines = emptyList()
        }
        if (!actionLabel.isNullOrBlank()) {
            val lblW = HdTextLayout.measureWidthDp(actionLabel!!, 9f, HdTextLayout.Weight.BOLD, ctx.viewportScale)
            val icW = if (actionIcon != null) 15f else 0f
            // The button is the label width plus 15 for the icon plus 20 padding. For example, 60
            // + 15 + 20 = 95, capped at the available width.
            actionBtnW = (lblW + icW + 20f).coerceAtMost(w)
            actionBtnH = 22f
            // Adds 10 spacing above the button.
            h += 10f + actionBtnH
        } else {
            actionBtnW = 0f
        }
        return w to h
    }

    override fun arrange(x: Float, y: Float, w: Float, h: Float) {
        super.arrange(x, y, w, h)
        val inner = bounds.inset(padding)
        if (!actionLabel.isNullOrBlank() && actionBtnW > 0f) {
            val btnX = inner.x + (inner.width - actionBtnW) * 0.5f
            // The button sits at the bottom of the content area, not right under the description,
            // so a node taller than its measured size opens a larger gap above the button.
            val btnY = inner.bottom - actionBtnH
            actionButtonBounds = HdBounds(btnX, btnY, actionBtnW, actionBtnH)
        } else {
            actionButtonBounds = HdBounds.EMPTY
        }
    }

    override fun renderContent(rc: HdRenderContext) {
        val c: SmartphoneThemeColors = rc.colors
        val inner = bounds.inset(padding)
        var curY = inner.y

        // Icon badge — tinted circle with outline
        if (icon != null) {
            val circleR = 16f
            val cx = inner.centerX
            val cy = curY + circleR
            val icCol = iconColor.resolve(c)
            // Soft fill behind the icon
            val badgeBg = (icCol and 0x00FFFFFF) or 0x22000000
            rc.canvas.circle(cx, cy, circleR, badgeBg, borderW = 0.8f, borderColor = (icCol and 0x00FFFFFF) or 0x55000000)
            // The 16dp icon is offset by half its size so it centers on the badge center.
            rc.canvas.icon(icon!!, cx - 8f, cy - 8f, 16f, icCol)
            curY += 40f
        }

        // Title
        val trimmedTitle = rc.canvas.truncate(title, inner.width, 10.6f, HdTextLayout.Weight.BOLD)
        rc.canvas.textCentered(trimmedTitle, inner.centerX, curY, 10.6f, c.textDark, HdTextLayout.Weight.BOLD)
        // This uses the line height cached by measureContent, not one recomputed at render time.
        curY += cachedTitleH

        // Description (wrapped)
        if (cachedDescLines.isNotEmpty()) {
            curY += 4f
            for (line in cachedDescLines) {
                rc.canvas.textCentered(line, inner.centerX, curY, 8.8f, c.textDarkMuted, HdTextLayout.Weight.REGULAR)
                curY += cachedDescLineH
            }
        }

        // Action button
        val label = actionLabel
        // The button draws only when arrange has produced non-empty bounds.
        if (!label.isNullOrBlank() && actionButtonBounds.width > 0f && actionButtonBounds.height > 0f) {
            val b = actionButtonBounds
            val hovered = b.contains(rc.mouseDpX, rc.mouseDpY)
            val bg = if (hovered) c.primaryHover else c.primary
            rc.canvas.rect(b.x, b.y, b.width, b.height, bg, radius = 9f)
            val txtW = rc.canvas.measureText(label, 9f, HdTextLayout.Weight.BOLD)
            // The 11dp icon plus 4dp gap here fills the 15 that measureContent reserved for the
            // icon.
            val icW = if (actionIcon != null) 11f else 0f
            val gap = if (actionIcon != null) 4f else 0f
            val totalW = icW + gap + txtW
            // Centers the icon and label together as one group inside the button.
            var penX = b.x + (b.width - totalW) * 0.5f
            if (actionIcon != null) {
                rc.canvas.icon(actionIcon!!, penX, b.y + (b.height - 11f) * 0.5f, 11f, c.textPrimary)
                penX += 11f + gap
            }
            val lineH = rc.canvas.lineHeight(9f, HdTextLayout.Weight.BOLD)
            rc.canvas.text(label, penX, b.y + (b.height - lineH) * 0.5f, 9f,
                c.textPrimary, HdTextLayout.Weight.BOLD)
        }
    }

    override fun onMouseDown(dpX: Float, dpY: Float, button: Int, state: HdStateStore): Boolean {
        // Only button 0 with a callback set and a hit inside the arranged button bounds is
        // consumed; every other press goes to the base handler.
        if (button == 0 && onAction != null && actionButtonBounds.contains(dpX, dpY)) {
            onAction?.invoke()
            return true
        }
        return super.onMouseDown(dpX, dpY, button, state)
    }
}
