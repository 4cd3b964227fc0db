/*
 * Draws a row of equal-width segments, each with an optional icon and label, over a rounded,
 * bordered background. Rendering and hit testing both split the same 2 dp-inset area into
 * options.size slots, so a clicked slot matches the drawn one. A left click sets selectedId and
 * passes the option's id to onSelect. The highlight is matched by id, so if no option has
 * selectedId, no segment is highlighted. When disabled, the colors are dimmed and clicks are
 * ignored.
 */
package com.selvomex.cobblemon_smartphone.client.ui.hd

import com.selvomex.cobblemon_smartphone.theme.SmartphoneThemeColors

class SegmentedControlNode(
  var options: List<Option>,
  var selectedId: String,
  var enabled: Boolean = true,
  var fontSizeDp: Float = 8.6f,
  var radius: Float = 8f,
  var onSelect: ((String) -> Unit)? = null
) : HdNode() {

  /**
   * Either part can be left out: an empty label draws only the icon.
   */
  data class Option(val id: String, val label: String, val icon: HdIconAtlas.Icon? = null)

  init {
    width = HdSizeSpec.Fill
    height = HdSizeSpec.Fixed(24f)
  }

  override fun measureContent(ctx: HdMeasureContext, availContentW: Float, availContentH: Float): Pair<Float, Float> {
    // When width is unbounded, it falls back to 56 dp per option, counting at least one option.
    val w = if (availContentW.isFinite()) availContentW else options.size.coerceAtLeast(1) * 56f
    return Pair(w, 24f)
  }

  override fun renderContent(rc: HdRenderContext) {
    if (options.isEmpty()) return
    val c: SmartphoneThemeColors = rc.colors
    val inner = bounds.inset(padding)
    val bg = if (enabled) c.surfaceAlt else c.buttonDisabledBg
    rc.canvas.rect(inner.x, inner.y, inner.width, inner.height, bg, radius, 0.8f, c.primaryBorder)
    val inset = 2f
    val contentX = inner.x + inset
    val contentY = inner.y + inset
    val contentW = (inner.width - inset * 2f).coerceAtLeast(0f)
    val contentH = (inner.height - inset * 2f).coerceAtLeast(0f)
    // For example, three options in an inner width of 200 give contentW 196 and slots about 65.33
    // wide.
    val slotW = contentW / options.size
    // The highlight radius is 2 less than the outer one, so a radius of 8 gives 6, with a floor of
    // 2.
    val selectedRadius = (radius - 2f).coerceAtLeast(2f)
    options.forEachIndexed { i, opt ->
      val sx = contentX + i * slotW
      val slotBounds = HdBounds(sx, contentY, slotW, contentH)
      val isSelected = opt.id == selectedId
      // Hover counts only when enabled. A selected slot keeps its selected fill even when hovered.
      val hovered = enabled && slotBounds.contains(rc.mouseDpX, rc.mouseDpY)
      if (isSelected) {
        val activeBg = if (enabled) c.primary else c.textMuted
        rc.canvas.rect(sx, contentY, slotW, contentH, activeBg, selectedRadius)
      } else if (hovered) {
        rc.canvas.rect(sx, contentY, slotW, contentH, c.surfaceHover, selectedRadius)
      }
      val fg = when {
        isSelected -> c.textPrimary
        !enabled -> c.textDarkMuted
        else -> c.textDark
      }
      val iconSize = 10.5f
      val hasIcon = opt.icon != null
      val hasLabel = opt.label.isNotEmpty()
      val gap = if (hasIcon && hasLabel) 3.5f else 0f
      // The label gets the slot width minus 8 dp of padding, minus the icon and gap. For example,
      // 65.33 - 8 - 14 = 43.33.
      val maxTxtW = (slotW - 8f - (if (hasIcon) iconSize + gap else 0f)).coerceAtLeast(0f)
      val trimmed = if (hasLabel) {
        rc.canvas.truncate(opt.label, maxTxtW, fontSizeDp, HdTextLayout.Weight.BOLD)
      } else ""
      val txtW = if (trimmed.isNotEmpty()) rc.canvas.measureText(trimmed, fontSizeDp, HdTextLayout.Weight.BOLD) else 0f
      // Icon and label are centered together within the slot
      val totalW = (if (hasIcon) iconSize else 0f) + gap + txtW
      // For example, a total of 40 in a 65.33 slot starts about 12.67 dp in.
      var curX = sx + (slotW - totalW) * 0.5f
      val icon = opt.icon
      if (icon != null) {
        rc.canvas.icon(icon, curX, contentY + (contentH - iconSize) * 0.5f, iconSize, fg)
        curX += iconSize + gap
      }
      if (trimmed.isNotEmpty()) {
        val lineH = rc.canvas.lineHeight(fontSizeDp, HdTextLayout.Weight.BOLD)
        rc.canvas.text(trimmed, curX, contentY + (contentH - lineH) * 0.5f, fontSizeDp, fg, HdTextLayout.Weight.BOLD)
      }
    }
  }

  override fun onMouseDown(dpX: Float, dpY: Float, button: Int, state: HdStateStore): Boolean {
    if (!enabled || button != 0 || options.isEmpty()) return false
    val inner = bounds.inset(padding)
    if (!inner.contains(dpX, dpY)) return false
    val contentX = inner.x + 2f
    // The 4 here matches the two 2 dp insets used in rendering. The floor of 1 keeps slotW
    // positive.
    val contentW = (inner.width - 4f).coerceAtLeast(1f)
    val slotW = contentW / options.size
    // Clicks on the inset edges fall into the first or last slot. For example, 100 dp past
    // contentX with slots 65.33 wide gives 1.53, which becomes index 1.
    val idx = ((dpX - contentX) / slotW).toInt().coerceIn(0, options.lastIndex)
    val nextId = options[idx].id
    // The node updates its own selection before calling back, and it reports even when the clicked
    // option was already selected.
    selectedId = nextId
    onSelect?.invoke(nextId)
    return true
  }
}
