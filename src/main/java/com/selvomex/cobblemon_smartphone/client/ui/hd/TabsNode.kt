/*
 * Draws a horizontal row of selectable tabs in one of three styles and turns left clicks into a
 * tab id. Height is fixed per style, and width fills the available space. renderContent splits the
 * padded bounds into equal slots and highlights the slot whose id equals activeId and the one
 * under the mouse. onMouseDown rebuilds the slot geometry to find the index and passes that tab's
 * id to onSelect. activeId is never changed here, so the caller must update it to move the
 * highlight.
 */
package com.selvomex.cobblemon_smartphone.client.ui.hd

import com.selvomex.cobblemon_smartphone.theme.SmartphoneThemeColors
import kotlin.math.abs

/**
 * Horizontal tab control with pill / bottom-nav / floating-dock styles.
 */
class TabsNode(
    var items: List<TabItem>,
    var activeId: String,
    var style: Style = Style.BOTTOM_NAV,
    var onSelect: ((String) -> Unit)? = null
) : HdNode() {

    /**
     * Height is picked from the style given at construction only; assigning style later does not
     * reset height, although measureContent reports the new style's height.
     */
    init {
        val h = when (style) {
            Style.BOTTOM_NAV    -> 34f
            Style.FLOATING_DOCK -> 40f
            Style.PILLS         -> 24f
        }
        width = HdSizeSpec.Fill
        height = HdSizeSpec.Fixed(h)
    }

    data class TabItem(
        val id: String,
        val label: String,
        val icon: HdIconAtlas.Icon? = null,
        val hasBadge: Boolean = false
    )

    enum class Style { PILLS, BOTTOM_NAV, FLOATING_DOCK }

    override fun measureContent(ctx: HdMeasureContext, availContentW: Float, availContentH: Float): Pair<Float, Float> {
        // abs(x) <= Float.MAX_VALUE is false for infinity and NaN, so an unbounded or invalid
        // width falls back to 200 dp.
        val w = if (abs(availContentW) <= Float.MAX_VALUE) availContentW else 200f
        val h = when (style) {
            Style.BOTTOM_NAV    -> 34f
            Style.FLOATING_DOCK -> 40f
            Style.PILLS         -> 24f
        }
        return w to h
    }

    /**
     * Insets by 7 on each side, 3 on top and 7 at the bottom, with floors of 24 wide and 22 high;
     * for example, a 40-high inner area gives a 30-high dock. Drawing and hit testing both call
     * this, so they see the same dock.
     */
    private fun floatingDockBounds(inner: HdBounds): HdBounds {
        val marginX = 7f
        val marginTop = 3f
        val marginBottom = 7f
        return HdBounds(
            inner.x + marginX,
            inner.y + marginTop,
            (inner.width - marginX * 2f).coerceAtLeast(24f),
            (inner.height - marginTop - marginBottom).coerceAtLeast(22f)
        )
    }

    override fun renderContent(rc: HdRenderContext) {
        // An empty list would make items.size a zero divisor for the slot width, so nothing is
        // drawn.
        if (items.isEmpty()) return
        val c = rc.colors
        val inner = bounds.inset(padding)
        if (style == Style.FLOATING_DOCK) {
            val dock = floatingDockBounds(inner)
            rc.canvas.shadow(dock.x, dock.y, dock.width, dock.height, 14f, 8f, 2f, 0x45000000)
            rc.canvas.rect(
                dock.x, dock.y, dock.width, dock.height,
                c.headerNavy,
                radius = 14f,
                borderW = 0.8f,
                borderColor = 0x33FFFFFF
            )

            val pad = 4f
            val gap = 4f
            // Slots share the width left after 4 padding on each side and 4 between neighbours;
            // for example, a 200-wide dock with 4 items gives 200 - 8 - 12 = 180, so each slot is
            // 45 wide.
            val contentW = (dock.width - pad * 2f - gap * (items.size - 1)).coerceAtLeast(1f)
            val slotW = contentW / items.size
            val slotH = (dock.height - pad * 2f).coerceAtLeast(14f)
            val sy = dock.y + pad

            items.forEachIndexed { idx, item ->
                val sx = dock.x + pad + idx * (slotW + gap)
                val slotBounds = HdBounds(sx, sy, slotW, slotH)
                val hovered = slotBounds.contains(rc.mouseDpX, rc.mouseDpY)
                val active = item.id == activeId

                if (active) {
                    val bg = if (hovered) c.primaryHover else c.primary
                    rc.canvas.rect(sx, sy, slotW, slotH, bg, radius = 10f)
                } else if (hovered) {
                    rc.canvas.rect(sx, sy, slotW, slotH, 0x18FFFFFF, radius = 10f)
                }

                val fg = if (active) c.textPrimary else c.textMuted
                val iconSize = 12f
                // Only the active slot shows its label; inactive slots show just the centered
                // icon, or nothing if there is no icon.
                val showLabel = active && item.label.isNotEmpty()
                val labelGap = if (showLabel && item.icon != null) 4f else 0f
                // Text room is the slot width minus 10, and also minus the icon and its gap when
                // an icon exists; it is floored at 0.
                val maxTxtW = (slotW - 10f - (if (item.icon != null) iconSize + labelGap else 0f)).coerceAtLeast(0f)
                val trimmed = if (showLabel) rc.canvas.truncate(item.label, maxTxtW, 8.2f, HdTextLayout.Weight.BOLD)
                              else ""
                val txtW = if (trimmed.isNotEmpty()) rc.canvas.measureText(trimmed, 8.2f, HdTextLayout.Weight.BOLD) else 0f
                val totalW = (if (item.icon != null) iconSize else 0f) + labelGap + txtW
                // Starts the pen so that icon, gap and text together are centered in the slot.
                var penX = sx + (slotW - totalW) * 0.5f

                item.icon?.let { icon ->
                    val iy = sy + (slotH - iconSize) * 0.5f
                    rc.canvas.icon(icon, penX, iy, iconSize, fg)
                    if (item.hasBadge) {
                        // The badge sits at the icon's top-right corner, and its border takes the
                        // colour of the surface behind it.
                        rc.canvas.circle(
                            cx = penX + iconSize + 0.5f,
                            cy = iy + 1f,
                            radius = 2.8f,
                            color = c.danger,
                            borderW = 0.8f,
                            borderColor = if (active) c.primary else c.headerNavy
                        )
                    }
                    penX += iconSize + labelGap
                }
                if (trimmed.isNotEmpty()) {
                    val lineH = rc.canvas.lineHeight(8.2f, HdTextLayout.Weight.BOLD)
                    rc.canvas.text(trimmed, penX, sy + (slotH - lineH) * 0.5f, 8.2f, fg, HdTextLayout.Weight.BOLD)
                }
            }
            // Returning here keeps the shared slot loop below from drawing dock items a second
            // time.
            return
        }
        val slotW = inner.width / items.size

        if (style == Style.BOTTOM_NAV) {
            // Navy bar + faint white divider on top, drawn over this node's own bounds
            rc.canvas.rect(bounds.x, bounds.y, bounds.width, bounds.height, c.headerNavy)
            rc.canvas.rect(bounds.x, bounds.y, bounds.width, 0.8f, 0x2EFFFFFF)
        }

        items.forEachIndexed { idx, item ->
            val sx = inner.x + idx * slotW
            val sy = inner.y
            val sh = inner.height
            val slotBounds = HdBounds(sx, sy, slotW, sh)
            val hovered = slotBounds.contains(rc.mouseDpX, rc.mouseDpY)
            val active = item.id == activeId

            when (style) {
                Style.BOTTOM_NAV -> {
                    // active / hovered slot draws a translucent white pill background
                    if (active || hovered) {
                        // The highlight pill is inset 5 on each side horizontally and 4 vertically
                        // inside the slot.
                        rc.canvas.rect(
                            sx + 5f, sy + 4f, slotW - 10f, sh - 8f,
                            if (active) 0x22FFFFFF else 0x14FFFFFF, radius = 8f
                        )
                    }
                    val col = when {
                        active  -> c.gold
                        hovered -> c.textPrimary
                        else    -> c.textMuted
                    }
                    val iconSize = 13f
                    val ix = sx + (slotW - iconSize) * 0.5f
                    val iy = sy + 5.5f
                    item.icon?.let { rc.canvas.icon(it, ix, iy, iconSize, col) }
                    val lbl = rc.canvas.truncate(item.label, slotW - 8f, 7.2f, HdTextLayout.Weight.BOLD)
                    // The label sits at a fixed 20.5 below the slot top, under the 13-high icon
                    // that starts at 5.5, which fits the 34-high bar.
                    rc.canvas.textCentered(lbl, sx + slotW * 0.5f, sy + 20.5f, 7.2f, col, HdTextLayout.Weight.BOLD)
                    if (item.hasBadge) {
                        rc.canvas.circle(
                            cx = ix + iconSize + 1f, cy = iy + 1f, radius = 3.2f,
                            color = c.danger, borderW = 0.9f, borderColor = c.headerNavy
                        )
                    }
                }
                Style.PILLS -> {
                    val bg = when {
                        active  -> c.primary
                        hovered -> c.surfaceHover
                        else    -> c.surface
                    }
                    rc.canvas.rect(
                        sx + 2f, sy + 1f, slotW - 4f, sh - 2f, bg,
                        radius = 8f, borderW = 0.8f, borderColor = c.primaryBorder
                    )
                    val fg = if (active) c.textPrimary else c.textDark
                    val lbl = rc.canvas.truncate(item.label, slotW - 12f, 8.6f, HdTextLayout.Weight.BOLD)
                    // Offsetting by (sh - 10) / 2 roughly centers a 10-high line of text
                    // vertically in the pill.
                    rc.canvas.textCentered(lbl, sx + slotW * 0.5f, sy + (sh - 10f) * 0.5f, 8.6f, fg, HdTextLayout.Weight.BOLD)
                }
                Style.FLOATING_DOCK -> {
                    // Handled earlier; keep exhaustive when without extra drawing.
                }
            }
        }
    }

    override fun onMouseDown(dpX: Float, dpY: Float, button: Int, state: HdStateStore): Boolean {
        // Only button 0 is handled; returning false lets other nodes receive the event.
        if (button != 0 || items.isEmpty()) return false
        val inner = bounds.inset(padding)
        if (style == Style.FLOATING_DOCK) {
            val dock = floatingDockBounds(inner)
            if (!dock.contains(dpX, dpY)) return false
            val pad = 4f
            val contentW = (dock.width - pad * 2f).coerceAtLeast(1f)
            // The index is the offset from the dock's padded left edge divided by contentW /
            // items.size, clamped so clicks in the padding map to the first or last tab; for
            // example, dock x 0, width 200, 4 items: contentW 192, band 48, a click at 100 gives
            // 96 / 48 = 2.
            val idx = (((dpX - (dock.x + pad)) / (contentW / items.size)).toInt())
                .coerceIn(0, items.lastIndex)
            onSelect?.invoke(items[idx].id)
            return true
        }
        // Once inside, the click is consumed and true is returned even when onSelect is null.
        if (!inner.contains(dpX, dpY)) return false
        val slotW = inner.width / items.size
        // For example, inner x 0 and width 300 with 3 items gives slotW 100, so a click at 250
        // gives index 2.
        val idx = (((dpX - inner.x) / slotW).toInt()).coerceIn(0, items.lastIndex)
        onSelect?.invoke(items[idx].id)
        return true
    }
}
