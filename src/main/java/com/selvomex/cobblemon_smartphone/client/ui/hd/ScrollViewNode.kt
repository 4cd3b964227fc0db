/*
 * Stacks the visible children vertically inside a clipped, padded area that can be scrolled, with
 * an optional scrollbar drawn along its right inner edge. Measuring sums the child heights into
 * contentHeight, and arranging turns that into the store's maxScroll and clamps the offset, so
 * measure must run before arrange, and arrange before render or input. The offset, the limit and
 * the drag state are read from and written to the store entry for scrollId, not kept in the node.
 * Wheel and thumb drags change only the offset, which moves the children at the next arrange.
 */
package com.selvomex.cobblemon_smartphone.client.ui.hd

class ScrollViewNode(
  val scrollId: String,
  var stateStore: HdStateStore,
  var scrollbarWidth: Float = 4f,
  var scrollbarGap: Float = 4f,
  var showScrollbar: Boolean = true,
  var scrollSpeed: Float = 22f,
  var anchorBottom: Boolean = false,
  var onNearBottom: (() -> Unit)? = null
) : HdContainerNode() {

  /**
   * Total height of the visible children from the last measure. Arrange turns it into maxScroll
   * and uses it to place the first child.
   */
  private var contentHeight: Float = 0f

  init {
    clipChildren = true
    width = HdSizeSpec.Fill
    height = HdSizeSpec.Weight(1f)
  }

  override fun measureContent(ctx: HdMeasureContext, availContentW: Float, availContentH: Float): Pair<Float, Float> {
    val visibleChildren = children.filter { it.visible }
    if (visibleChildren.isEmpty()) {
      contentHeight = 0f
      return Pair(0f, 0f)
    }
    // Overflow is not known yet during measuring, so room for the bar is reserved whenever
    // showScrollbar is set. Arrange reserves it only when there is real overflow.
    val reservedScroll = if (showScrollbar) scrollbarWidth + scrollbarGap else 0f
    val childAvailW = (availContentW - reservedScroll).coerceAtLeast(0f)
    var maxW = 0f
    var totalH = 0f
    for (child in visibleChildren) {
      // An infinite height lets each child report its natural height, which the scroll range is
      // built from.
      child.measure(ctx, childAvailW, Float.POSITIVE_INFINITY)
      if (child.measuredWidth > maxW) maxW = child.measuredWidth
      totalH += child.measuredHeight
    }
    contentHeight = totalH
    // Given a finite height, the view takes all of it whatever the content. When unbounded, it
    // grows to fit the content.
    val targetH = if (availContentH.isFinite()) availContentH else totalH
    return Pair(maxW + reservedScroll, targetH)
  }

  override fun arrange(x: Float, y: Float, w: Float, h: Float) {
    super.arrange(x, y, w, h)
    val inner = bounds.inset(padding)
    val scroll = stateStore.scroll(scrollId)
    // For example, content 300 in an inner height of 200 gives maxScroll 100. Shorter content
    // gives 0, which pins the offset to 0.
    scroll.maxScroll = (contentHeight - inner.height).coerceAtLeast(0f)
    scroll.offset = scroll.offset.coerceIn(0f, scroll.maxScroll)
    val reservedScroll = if (showScrollbar && scroll.maxScroll > 0f) scrollbarWidth + scrollbarGap else 0f
    val childW = (inner.width - reservedScroll).coerceAtLeast(0f)
    // When anchored to the bottom, overflowing content is laid out upwards from the bottom edge
    var curY = if (anchorBottom && contentHeight > inner.height) {
      // When anchored, offset 0 puts the last child's bottom on inner.bottom. Offset maxScroll
      // gives inner.bottom - inner.height, which is inner.y, so the first child is at the top.
      inner.bottom - contentHeight + scroll.offset
    } else {
      inner.y - scroll.offset
    }
    for (child in children) {
      if (!child.visible) continue
      child.arrange(inner.x, curY, childW, child.measuredHeight)
      curY += child.measuredHeight
    }
  }

  override fun renderContent(rc: HdRenderContext) {
    val inner = bounds.inset(padding)
    for (child in children) {
      if (!child.visible) continue
      // Only children that overlap the visible area, with a 4 dp margin, are rendered. Clipping
      // trims the ones that are partly visible.
      if (child.bounds.bottom >= inner.y - 4f && child.bounds.y <= inner.bottom + 4f) {
        child.render(rc)
      }
    }
    val scroll = stateStore.scroll(scrollId)
    if (showScrollbar && scroll.maxScroll > 0f && inner.height > 0f) {
      val trackX = inner.right - scrollbarWidth
      val trackY = inner.y
      val trackH = inner.height
      rc.canvas.rect(trackX, trackY, scrollbarWidth, trackH, 0x22FFFFFF, scrollbarWidth * 0.5f)
      // The thumb height follows the visible fraction. With track 200 and maxScroll 100, it is
      // 200*200/300 ≈ 133.3, and it is never below 18.
      val handleH = (trackH * trackH / (trackH + scroll.maxScroll)).coerceAtLeast(18f)
      // When anchored, offset 0 means the bottom, so progress 1 puts the thumb at the bottom of
      // the track.
      val progress = if (anchorBottom) (1f - (scroll.offset / scroll.maxScroll)) else (scroll.offset / scroll.maxScroll)
      val handleY = trackY + (trackH - handleH) * progress.coerceIn(0f, 1f)
      val thumbCol = if (scroll.dragging) 0xCCFFFFFF.toInt() else 0x80FFFFFF.toInt()
      rc.canvas.rect(trackX, handleY, scrollbarWidth, handleH, thumbCol, scrollbarWidth * 0.5f)
    }
  }

  // Hit area of the scrollbar, slightly wider than the drawn track
  private fun scrollbarTrackBounds(): HdBounds {
    val inner = bounds.inset(padding)
    return HdBounds(inner.right - scrollbarWidth - 3f, inner.y, scrollbarWidth + 6f, inner.height)
  }

  override fun onMouseDown(dpX: Float, dpY: Float, button: Int, state: HdStateStore): Boolean {
    val scroll = state.scroll(scrollId)
    // Only a left press in the widened hit area starts a drag. It records the mouse y and the
    // offset so later drags are measured from there.
    if (button == 0 && showScrollbar && scroll.maxScroll > 0f && scrollbarTrackBounds().contains(dpX, dpY)) {
      scroll.dragging = true
      scroll.dragStartMouseDp = dpY
      scroll.dragStartOffset = scroll.offset
      return true
    }
    return false
  }

  override fun onMouseDrag(dpX: Float, dpY: Float, state: HdStateStore): Boolean {
    val scroll = state.scroll(scrollId)
    if (!scroll.dragging) return false
    val trackH = bounds.inset(padding).height.coerceAtLeast(1f)
    if (scroll.maxScroll > 0f) {
      // Dragging the full track height spans the whole range. With track 200 and maxScroll 100, a
      // 40 dp drag moves the offset by 20.
      val delta = (dpY - scroll.dragStartMouseDp) * scroll.maxScroll / trackH
      val signedDelta = if (anchorBottom) -delta else delta
      scroll.offset = (scroll.dragStartOffset + signedDelta).coerceIn(0f, scroll.maxScroll)
    }
    // The event is consumed even when there is nothing to scroll, so an active drag keeps its
    // events until mouse up.
    return true
  }

  override fun onMouseUp(dpX: Float, dpY: Float, button: Int, state: HdStateStore): Boolean {
    val scroll = state.scroll(scrollId)
    if (scroll.dragging) {
      scroll.dragging = false
      return true
    }
    return false
  }

  override fun onScroll(dpX: Float, dpY: Float, deltaY: Double, state: HdStateStore): Boolean {
    val scroll = state.scroll(scrollId)
    // Returns false when nothing can scroll, so the wheel event stays unconsumed.
    if (scroll.maxScroll <= 0f) return false
    // In both modes, a positive deltaY moves the content down and shows earlier children. Each
    // unit of deltaY moves 22 dp at the default speed.
    val signedDelta = if (anchorBottom) (deltaY * scrollSpeed).toFloat() else -(deltaY * scrollSpeed).toFloat()
    scroll.offset = (scroll.offset + signedDelta).coerceIn(0f, scroll.maxScroll)
    // The callback fires on every wheel step within 28 dp of maxScroll, which is the top of the
    // content when anchored. Thumb drags never trigger it.
    if (scroll.offset >= scroll.maxScroll - 28f) {
      onNearBottom?.invoke()
    }
    return true
  }
}
