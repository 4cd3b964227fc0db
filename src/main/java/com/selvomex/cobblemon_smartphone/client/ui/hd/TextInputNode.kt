/*
 * Draws and edits a text field, single-line or multiline, whose text, cursor, selection anchor and
 * scroll offset live in an HdStateStore entry keyed by inputId, not in the node. Measure and
 * render record the viewport scale, which the mouse and key handlers reuse to map dp positions to
 * character indices, since those handlers get no render context. A left click or an id-matching
 * focusedId calls focusInto, which installs this node's key and char handlers into the store. From
 * then on each key or typed character goes through handleKey or handleChar to the companion
 * helpers, which change the stored state and fire onChange or onSubmit. Rendering reads that state
 * each frame, clamps the cursor, scrolls the caret into view, and draws the selection, text,
 * blinking caret and optional counter.
 */
package com.selvomex.cobblemon_smartphone.client.ui.hd

import net.minecraft.client.Minecraft
import net.minecraft.client.gui.screens.Screen

/**
 * Node for one editable field. Its settings (font, limits, callbacks) are mutable vars read on
 * every render or key, and maxLength bounds every insertion made through insertText.
 */
class TextInputNode(
    val inputId: String,
    private val stateStore: HdStateStore,
    var initialText: String = "",
    var placeholder: String = "",
    var fontSizeDp: Float = 9.8f,
    var fontId: String = "default",
    var maxLength: Int = 280,
    var multiline: Boolean = false,
    var showCounter: Boolean = false,
    var radius: Float = 8f,
    var onChange: ((String) -> Unit)? = null,
    var onSubmit: ((String) -> Unit)? = null
) : HdNode() {

    /**
     * Scale used by onMouseDown, onMouseDrag and moveCursorVertical to measure text outside a
     * render pass. It is refreshed by measureContent and renderContent, so clicks use the scale of
     * the last frame.
     */
    private var lastViewportScale: Float = 0f

    init {
        this.id = inputId
        this.width = HdSizeSpec.Fill
        this.padding = HdPadding.symmetric(9f, 6f)
        // fallback inicial; se refina em measureContent
        lastViewportScale = 1f
    }

    /**
     * Width takes all available space, or 160 dp when the parent offers unbounded width. Height is
     * one line, or 4.5 lines when multiline; e.g. a 12 dp line height gives 54 dp.
     */
    override fun measureContent(
        ctx: HdMeasureContext,
        availContentW: Float,
        availContentH: Float
    ): Pair<Float, Float> {
        lastViewportScale = ctx.viewportScale
        val lineH = HdTextLayout.lineHeightDp(fontSizeDp, HdTextLayout.Weight.REGULAR, ctx.viewportScale, fontId)
        val w = if (availContentW.isFinite()) availContentW else 160f
        val h = if (multiline) lineH * 4.5f else lineH
        return Pair(w, h)
    }

    /**
     * Border reflects focus first, then hover, and a focused field also gets a thicker stroke (1.3
     * vs 0.85).
     */
    override fun renderBackground(rc: HdRenderContext) {
        val c = rc.colors
        val focused = rc.state.focusedId == inputId
        val hovered = isHovered(rc)

        val borderCol = when {
            focused -> c.primary
            hovered -> c.primaryHover
            else -> c.primaryBorder
        }
        val borderW = if (focused) 1.3f else 0.85f
        rc.canvas.rect(bounds.x, bounds.y, bounds.width, bounds.height, c.surface, radius, borderW, borderCol)
    }

    override fun renderContent(rc: HdRenderContext) {
        lastViewportScale = rc.viewportScale

        // The state is fetched, and created from initialText if absent, so the field shows
        // initialText until the stored entry exists.
        val st = stateStore.input(inputId, initialText)
        // The cursor is clamped before any substring below uses it as an end index.
        st.clampCursor()
        // An input focused by its id (a screen setting focusedId) takes the keys as a clicked one does.
        if (stateStore.focusedId == inputId) focusInto(stateStore)

        val inner = bounds.inset(padding)
        // An inset area of 1 dp or less leaves no room to draw, so both render paths are skipped.
        if (inner.width <= 1f || inner.height <= 1f) return

        if (multiline) {
            renderMultiline(rc, st, inner)
        } else {
            renderSingleLine(rc, st, inner)
        }
    }

    private fun renderSingleLine(rc: HdRenderContext, st: HdStateStore.TextInputState, inner: HdBounds) {
        val lineH = rc.canvas.lineHeight(fontSizeDp, HdTextLayout.Weight.REGULAR, fontId)
        val textY = inner.y + (inner.height - lineH) * 0.5f

        // Caret position is the width of the text before the cursor, measured in dp from the
        // text's left edge.
        val caretRelX = if (st.text.isEmpty()) {
            0f
        } else {
            rc.canvas.measureText(
                text = st.text.substring(0, st.cursor),
                sizeDp = fontSizeDp,
                weight = HdTextLayout.Weight.REGULAR,
                fontId = fontId
            )
        }

        // scroll horizontal
        if (caretRelX - st.scrollOffset > inner.width - 2f) {
            // Caret past the right edge (with a 2 dp margin) scrolls just enough to bring it back.
            // E.g. width 100 with caret at 130 and scroll 0: 130 > 98, so scroll becomes 32 and
            // the caret is drawn 98 dp in.
            st.scrollOffset = (caretRelX - inner.width + 2f).coerceAtLeast(0f)
        } else if (caretRelX - st.scrollOffset < 0f) {
            // A caret left of the view scrolls so it sits at the left edge.
            st.scrollOffset = caretRelX.coerceAtLeast(0f)
        }
        val totalTextW = if (st.text.isEmpty()) 0f else rc.canvas.measureText(
            st.text,
            fontSizeDp,
            HdTextLayout.Weight.REGULAR,
            fontId
        )
        // The scroll is capped to the text width, so after deletions the text does not stay
        // scrolled past its end. E.g. an 80 dp text in a 100 dp field gives maxScroll 0.
        val maxScroll = (totalTextW - inner.width + 2f).coerceAtLeast(0f)
        st.scrollOffset = st.scrollOffset.coerceIn(0f, maxScroll)

        val focused = rc.state.focusedId == inputId
        // The clip is widened by 1 dp on each side so a caret drawn at either edge is not cut off.
        val visible = rc.canvas.pushClip(inner.x - 1f, inner.y - 1f, inner.width + 2f, inner.height + 2f)
        try {
            if (visible) {
                if (st.text.isEmpty()) {
                    if (placeholder.isNotEmpty()) {
                        val ph = rc.canvas.truncate(
                            text = placeholder,
                            maxWidthDp = inner.width,
                            sizeDp = fontSizeDp,
                            weight = HdTextLayout.Weight.REGULAR,
                            fontId = fontId
                        )
                        rc.canvas.text(ph, inner.x, textY, fontSizeDp, rc.colors.textDarkMuted, HdTextLayout.Weight.REGULAR, fontId)
                    }
                } else {
                    // All text, selection and caret X positions are shifted left by the scroll
                    // offset.
                    val drawX = inner.x - st.scrollOffset
                    // selectionRange is inclusive, so its end is range.last + 1 when taking the
                    // prefix for the selection's right edge.
                    st.selectionRange()?.let { range ->
                        val selStartX = drawX + rc.canvas.measureText(
                            st.text.substring(0, range.first),
                            fontSizeDp,
                            HdTextLayout.Weight.REGULAR,
                            fontId
                        )
                        val selEndX = drawX + rc.canvas.measureText(
                            st.text.substring(0, range.last + 1),
                            fontSizeDp,
                            HdTextLayout.Weight.REGULAR,
                            fontId
                        )
                        // Keeps the RGB of the primary colour and replaces its alpha with 0x45,
                        // giving a translucent highlight behind the text.
                        val selCol = (rc.colors.primary and 0x00FFFFFF) or 0x45000000
                        // The highlight is at least 1 dp wide so a very narrow selection stays
                        // visible.
                        rc.canvas.rect(
                            selStartX,
                            textY,
                            (selEndX - selStartX).coerceAtLeast(1f),
                            lineH,
                            selCol,
                            radius = 2f
                        )
                    }
                    rc.canvas.text(st.text, drawX, textY, fontSizeDp, rc.colors.textDark, HdTextLayout.Weight.REGULAR, fontId)
                }

                // cursor piscando
                if (focused) {
                    // Blink phase counts 530 ms periods from lastEditTimeMs and shows the caret on
                    // even periods. E.g. 1100 ms later gives period 2, so it is shown, and at 600
                    // ms it is hidden.
                    val blinkOn = ((System.currentTimeMillis() - st.lastEditTimeMs) / 530L) % 2L == 0L
                    if (blinkOn) {
                        val caretX = inner.x + caretRelX - st.scrollOffset
                        rc.canvas.rect(caretX, textY + 0.5f, 1.2f, (lineH - 1f).coerceAtLeast(4f), rc.colors.primary, radius = 0.6f)
                    }
                }
            }
        } finally {
            // popClip sits in finally so every pushClip is matched, even when nothing was visible
            // or drawing throws.
            rc.canvas.popClip()
        }
    }

    private fun renderMultiline(rc: HdRenderContext, st: HdStateStore.TextInputState, inner: HdBounds) {
        val lineH = rc.canvas.lineHeight(fontSizeDp, HdTextLayout.Weight.REGULAR, fontId)
        // The wrapped lines hold indices into st.text, which cursor, selection and click mapping
        // all rely on. wrapWithIndices returns at least one line, even for empty text.
        val lines = wrapWithIndices(st.text, inner.width, fontSizeDp, rc.viewportScale, fontId)
        val focused = rc.state.focusedId == inputId

        val cursorLineIdx = findLineForCursor(lines, st.cursor)
        val cursorTopY = cursorLineIdx * lineH

        // With the counter shown, 12 dp at the bottom is kept for it, but the view never shrinks
        // below one line.
        val viewH = if (showCounter) (inner.height - 12f).coerceAtLeast(lineH) else inner.height
        // In multiline mode scrollOffset holds the vertical scroll in dp, not a horizontal one.
        // The view scrolls just enough that the caret's whole line stays between the top and
        // viewH.
        if (cursorTopY - st.scrollOffset > viewH - lineH) {
            st.scrollOffset = (cursorTopY - (viewH - lineH)).coerceAtLeast(0f)
        } else if (cursorTopY - st.scrollOffset < 0f) {
            st.scrollOffset = cursorTopY.coerceAtLeast(0f)
        }
        // Vertical scroll is capped at total wrapped height minus view height. E.g. 6 lines of 12
        // dp in a 50 dp view give a maximum of 22 dp.
        val maxScrollY = (lines.size * lineH - viewH).coerceAtLeast(0f)
        st.scrollOffset = st.scrollOffset.coerceIn(0f, maxScrollY)

        val visible = rc.canvas.pushClip(inner.x - 1f, inner.y - 1f, inner.width + 2f, viewH + 2f)
        try {
            if (visible) {
                if (st.text.isEmpty()) {
                    if (placeholder.isNotEmpty()) {
                        val ph = rc.canvas.truncate(placeholder, inner.width, fontSizeDp, HdTextLayout.Weight.REGULAR, fontId)
                        rc.canvas.text(ph, inner.x, inner.y, fontSizeDp, rc.colors.textDarkMuted, HdTextLayout.Weight.REGULAR, fontId)
                    }
                } else {
                    val selRange = st.selectionRange()
                    lines.forEachIndexed { idx, line ->
                        val ly = inner.y + idx * lineH - st.scrollOffset
                        // Lines wholly above or below the view are skipped, so long texts only
                        // draw what shows.
                        if (ly + lineH < inner.y || ly > inner.y + viewH) return@forEachIndexed

                        if (selRange != null) {
                            // The selection is intersected with this line's span [startIdx,
                            // endIdx); only a non-empty overlap is highlighted.
                            val s0 = maxOf(selRange.first, line.startIdx)
                            val s1 = minOf(selRange.last + 1, line.endIdx)
                            if (s0 < s1) {
                                // Edges are measured from the line's own start in st.text, so a
                                // soft-wrapped line measures only its own characters.
                                val sx = inner.x + rc.canvas.measureText(
                                    st.text.substring(line.startIdx, s0),
                                    fontSizeDp,
                                    HdTextLayout.Weight.REGULAR,
                                    fontId
                                )
                                val ex = inner.x + rc.canvas.measureText(
                                    st.text.substring(line.startIdx, s1),
                                    fontSizeDp,
                                    HdTextLayout.Weight.REGULAR,
                                    fontId
                                )
                                val selCol = (rc.colors.primary and 0x00FFFFFF) or 0x45000000
                                rc.canvas.rect(sx, ly, (ex - sx).coerceAtLeast(1f), lineH, selCol, radius = 2f)
                            }
                        }
                        if (line.text.isNotEmpty()) {
                            rc.canvas.text(line.text, inner.x, ly, fontSizeDp, rc.colors.textDark, HdTextLayout.Weight.REGULAR, fontId)
                        }
                    }
                }

                if (focused) {
                    val blinkOn = ((System.currentTimeMillis() - st.lastEditTimeMs) / 530L) % 2L == 0L
                    if (blinkOn) {
                        // The caret column is the width of the line's text up to the cursor, with
                        // the cursor clamped into the line so a stale cursor cannot leave the
                        // line.
                        val line = lines.getOrNull(cursorLineIdx)
                        val colOffset = if (line != null) {
                            rc.canvas.measureText(
                                st.text.substring(line.startIdx, st.cursor.coerceIn(line.startIdx, line.endIdx)),
                                fontSizeDp,
                                HdTextLayout.Weight.REGULAR,
                                fontId
                            )
                        } else 0f
                        val cy = inner.y + cursorLineIdx * lineH - st.scrollOffset
                        rc.canvas.rect(inner.x + colOffset, cy + 0.5f, 1.2f, (lineH - 1f).coerceAtLeast(4f), rc.colors.primary, radius = 0.6f)
                    }
                }
            }
        } finally {
            rc.canvas.popClip()
        }

        // The counter is drawn after the clip is popped, inside the bottom strip kept by viewH,
        // and turns to the danger colour once the length reaches maxLength.
        if (showCounter) {
            val counter = "${st.text.length}/$maxLength"
            val cw = rc.canvas.measureText(counter, 7.8f, HdTextLayout.Weight.BOLD, fontId)
            val col = if (st.text.length >= maxLength) rc.colors.danger else rc.colors.textDarkMuted
            rc.canvas.text(counter, inner.right - cw, inner.bottom - 9.5f, 7.8f, col, HdTextLayout.Weight.BOLD, fontId)
        }
    }

    override fun onMouseDown(dpX: Float, dpY: Float, button: Int, state: HdStateStore): Boolean {
        // Only the left button (0) places the caret; other buttons are passed on.
        if (button != 0) return false
        val st = state.input(inputId, initialText)
        val inner = bounds.inset(padding)

        val newCursor = if (multiline) {
            val lineH = HdTextLayout.lineHeightDp(fontSizeDp, HdTextLayout.Weight.REGULAR, lastViewportScale, fontId)
            val lines = wrapWithIndices(st.text, inner.width, fontSizeDp, lastViewportScale, fontId)
            // The row is found by adding the scroll to the click's Y and dividing by line height,
            // clamped to existing lines. E.g. 30 dp down with 10 dp scroll and 12 dp lines gives
            // row 3.
            val lineIdx = (((dpY - inner.y + st.scrollOffset) / lineH).toInt()).coerceIn(0, lines.lastIndex)
            val line = lines[lineIdx]
            val localIdx = findCursorIndexAtX(line.text, (dpX - inner.x).coerceAtLeast(0f), fontSizeDp, lastViewportScale, fontId)
            (line.startIdx + localIdx).coerceIn(0, st.text.length)
        } else {
            // In single-line mode the horizontal scroll is added so the click maps to a position
            // in the full text, not the visible part.
            val clickRelX = (dpX - inner.x + st.scrollOffset).coerceAtLeast(0f)
            findCursorIndexAtX(st.text, clickRelX, fontSizeDp, lastViewportScale, fontId)
        }

        st.cursor = newCursor
        // A click clears any selection and starts a fresh caret position; a later drag sets the
        // anchor from here.
        st.selectionAnchor = null
        st.resetBlink()

        focusInto(state)
        return true
    }

    override fun onMouseDrag(dpX: Float, dpY: Float, state: HdStateStore): Boolean {
        // Drags only extend a selection in the focused input, so a drag that started elsewhere
        // does not change this one.
        if (state.focusedId != inputId) return false
        val st = state.input(inputId, initialText)
        val inner = bounds.inset(padding)
        val nextIdx = if (multiline) {
            val lineH = HdTextLayout.lineHeightDp(fontSizeDp, HdTextLayout.Weight.REGULAR, lastViewportScale, fontId)
            val lines = wrapWithIndices(st.text, inner.width, fontSizeDp, lastViewportScale, fontId)
            val lineIdx = (((dpY - inner.y + st.scrollOffset) / lineH).toInt()).coerceIn(0, lines.lastIndex)
            val line = lines[lineIdx]
            val localIdx = findCursorIndexAtX(line.text, (dpX - inner.x).coerceAtLeast(0f), fontSizeDp, lastViewportScale, fontId)
            (line.startIdx + localIdx).coerceIn(0, st.text.length)
        } else {
            findCursorIndexAtX(st.text, (dpX - inner.x + st.scrollOffset).coerceAtLeast(0f), fontSizeDp, lastViewportScale, fontId)
        }
        // The anchor is set on the first drag step that actually moves the cursor and then kept,
        // so the selection grows from the click point.
        if (st.selectionAnchor == null && nextIdx != st.cursor) {
            st.selectionAnchor = st.cursor
        }
        st.cursor = nextIdx
        st.clampCursor()
        st.resetBlink()
        return true
    }

    fun focusInto(state: HdStateStore) {
        state.focusedId = inputId
        // The installed lambdas capture this node and store; another input's focusInto replaces
        // them, which is how focus moves between fields.
        state.activeInputHandler = { ev -> handleKey(ev.keyCode, ev.modifiers, state) }
        state.activeCharHandler = { ch -> handleChar(ch, state) }
    }

    fun handleChar(ch: Char, state: HdStateStore): Boolean {
        // Control characters (code below 32) and DEL are rejected, so newlines only come from
        // Enter or paste.
        if (ch.code < 32 || ch.code == 127) return false
        val st = state.input(inputId, initialText)
        insertText(st, ch.toString(), maxLength = maxLength)
        // onChange fires even when the character was dropped because the field is full.
        onChange?.invoke(st.text)
        return true
    }

    fun handleKey(keyCode: Int, modifiers: Int, state: HdStateStore): Boolean {
        val st = state.input(inputId, initialText)
        // Control and shift count if the screen reports them held or the GLFW modifier bits are
        // set (2 for control, 1 for shift).
        val ctrl = Screen.hasControlDown() || (modifiers and 2) != 0
        val shift = Screen.hasShiftDown() || (modifiers and 1) != 0

        if (ctrl) {
            // These shortcuts consume the key even when there is nothing to copy or cut; other
            // control combos fall through to the editing keys below with ctrl as the whole-word
            // flag.
            when (keyCode) {
                KEY_A -> {
                    selectAll(st)
                    return true
                }
                KEY_C -> {
                    if (st.hasSelection()) {
                        Minecraft.getInstance().keyboardHandler.clipboard = st.selectedText()
                    }
                    return true
                }
                KEY_X -> {
                    if (st.hasSelection()) {
                        Minecraft.getInstance().keyboardHandler.clipboard = st.selectedText()
                        deleteSelection(st)
                        onChange?.invoke(st.text)
                    }
                    return true
                }
                KEY_V -> {
                    val clip = Minecraft.getInstance().keyboardHandler.clipboard
                    if (clip.isNotEmpty()) {
                        // Pasted carriage returns are removed, and in single-line mode newlines
                        // become spaces; insertText then clips the paste to the remaining length.
                        val sanitized = clip.replace("\r", "").let { if (multiline) it else it.replace("\n", " ") }
                        insertText(st, sanitized, maxLength)
                        onChange?.invoke(st.text)
                    }
                    return true
                }
            }
        }

        return when (keyCode) {
            KEY_BACKSPACE -> {
                // onChange fires only when something was actually removed.
                if (backspace(st, wholeWord = ctrl)) onChange?.invoke(st.text)
                true
            }
            KEY_DELETE -> {
                if (deleteForward(st, wholeWord = ctrl)) onChange?.invoke(st.text)
                true
            }
            KEY_LEFT -> {
                moveCursor(st, dir = -1, shift = shift, wholeWord = ctrl)
                true
            }
            KEY_RIGHT -> {
                moveCursor(st, dir = 1, shift = shift, wholeWord = ctrl)
                true
            }
            // Up and Down are reported as handled only in multiline mode, so a single-line field
            // leaves them to other handlers.
            KEY_UP -> {
                if (multiline) moveCursorVertical(st, -1, shift)
                multiline
            }
            KEY_DOWN -> {
                if (multiline) moveCursorVertical(st, 1, shift)
                multiline
            }
            KEY_HOME -> {
                moveToEdge(st, start = true, shift = shift)
                true
            }
            KEY_END -> {
                moveToEdge(st, start = false, shift = shift)
                true
            }
            KEY_ENTER, KEY_KP_ENTER -> {
                // In multiline mode Enter inserts a newline and Ctrl+Enter submits; single-line
                // fields always submit.
                if (multiline && !ctrl) {
                    insertText(st, "\n", maxLength)
                    onChange?.invoke(st.text)
                } else {
                    onSubmit?.invoke(st.text)
                }
                true
            }
            KEY_ESCAPE -> {
                // Escape clears focus in the store and reports the key as handled.
                state.clearFocus()
                true
            }
            else -> false
        }
    }

    private fun moveCursorVertical(st: HdStateStore.TextInputState, dir: Int, shift: Boolean) {
        val inner = bounds.inset(padding)
        // Wraps with at least 40 dp width, so a very narrow field still yields usable lines for
        // vertical moves.
        val lines = wrapWithIndices(st.text, inner.width.coerceAtLeast(40f), fontSizeDp, lastViewportScale, fontId)
        val curLine = findLineForCursor(lines, st.cursor)
        val nextLine = (curLine + dir).coerceIn(0, lines.lastIndex)
        // At the first or last line the move is a no-op and the selection is left unchanged.
        if (nextLine == curLine) return

        if (shift && st.selectionAnchor == null) st.selectionAnchor = st.cursor
        // The column is kept as a character count, not a pixel width. E.g. offset 7 moving to a
        // 4-character line lands at its end, index startIdx + 4.
        val curOffset = st.cursor - lines[curLine].startIdx
        val target = lines[nextLine]
        st.cursor = (target.startIdx + curOffset.coerceAtMost(target.text.length)).coerceIn(0, st.text.length)
        if (!shift) st.selectionAnchor = null
        st.resetBlink()
    }

    /**
     * Span of one wrapped line in the full text: startIdx inclusive, endIdx exclusive. For a soft
     * break at a space, endIdx includes the space but text omits it; for a newline break, endIdx
     * is the newline's index.
     */
    data class WrappedSpanLine(
        val startIdx: Int,
        val endIdx: Int,
        val text: String
    )

    companion object {
        /**
         * GLFW key codes compared against keyCode in handleKey.
         */
        private const val KEY_ENTER = 257
        private const val KEY_ESCAPE = 256
        private const val KEY_BACKSPACE = 259
        private const val KEY_DELETE = 261
        private const val KEY_RIGHT = 262
        private const val KEY_LEFT = 263
        private const val KEY_DOWN = 264
        private const val KEY_UP = 265
        private const val KEY_HOME = 268
        private const val KEY_END = 269
        private const val KEY_KP_ENTER = 335
        private const val KEY_A = 65
        private const val KEY_C = 67
        private const val KEY_V = 86
        private const val KEY_X = 88

        /**
         * Greedy wrap that measures the growing line prefix after each character and breaks once
         * it exceeds the width, preferring the last space in the line.
         */
        fun wrapWithIndices(
            text: String,
            maxWidthDp: Float,
            fontSizeDp: Float,
            viewportScale: Float,
            fontId: String = "default"
        ): List<WrappedSpanLine> {
            if (text.isEmpty()) return listOf(WrappedSpanLine(0, 0, ""))
            val out = ArrayList<WrappedSpanLine>()
            // A width floor of 24 dp keeps lines from collapsing to single characters in very
            // narrow fields.
            val safeW = maxWidthDp.coerceAtLeast(24f)

            var lineStart = 0
            var lastSpace = -1
            var i = 0
            while (i < text.length) {
                val ch = text[i]
                if (ch == '\n') {
                    // A newline ends the line without being part of it; a text ending in a newline
                    // gets a final empty line, where the caret can rest.
                    out.add(WrappedSpanLine(lineStart, i, text.substring(lineStart, i)))
                    i += 1
                    lineStart = i
                    lastSpace = -1
                    continue
                }
                if (ch == ' ') lastSpace = i
                val s = text.substring(lineStart, i + 1)
                val w = HdTextLayout.measureWidthDp(s, fontSizeDp, HdTextLayout.Weight.REGULAR, viewportScale, fontId)
                // `i > lineStart` lets the first character of a line stay even if it alone is too
                // wide, so the loop always advances.
                if (w > safeW && i > lineStart) {
                    // A space at lineStart itself is not a break point. E.g. "ab cd" overflowing
                    // at 'd' (i=4) with lastSpace 2 yields line (0, 3, "ab"), and the next line
                    // starts at 3.
                    if (lastSpace > lineStart) {
                        out.add(WrappedSpanLine(lineStart, lastSpace + 1, text.substring(lineStart, lastSpace)))
                        lineStart = lastSpace + 1
                        lastSpace = -1
                        // i is not advanced, so the character that overflowed is measured again as
                        // part of the new line.
                        continue
                    } else {
                        // Without a usable space the line is hard-broken just before the
                        // overflowing character.
                        out.add(WrappedSpanLine(lineStart, i, text.substring(lineStart, i)))
                        lineStart = i
                        lastSpace = -1
                        continue
                    }
                }
                i += 1
            }
            out.add(WrappedSpanLine(lineStart, text.length, text.substring(lineStart)))
            return out
        }

        /**
         * Returns the first line whose span includes the cursor at either end, so a cursor on a
         * hard-break boundary shared by two lines is placed at the end of the earlier one. It
         * falls back to the last line, or 0 for an empty list.
         */
        fun findLineForCursor(lines: List<WrappedSpanLine>, cursor: Int): Int {
            for (idx in lines.indices) {
                val l = lines[idx]
                if (cursor >= l.startIdx && cursor <= l.endIdx) return idx
            }
            return lines.lastIndex.coerceAtLeast(0)
        }

        /**
         * Maps an X offset to the nearest character boundary. It measures each prefix and rounds
         * at the midpoint of each character. E.g. prefix widths 5 and 11 with X 7: mids 2.5 and 8,
         * so the result is 1.
         */
        fun findCursorIndexAtX(
            text: String,
            targetDpX: Float,
            fontSizeDp: Float,
            viewportScale: Float,
            fontId: String = "default"
        ): Int {
            if (text.isEmpty() || targetDpX <= 0f) return 0
            var prevW = 0f
            for (i in 1..text.length) {
                val w = HdTextLayout.measureWidthDp(
                    text.substring(0, i),
                    fontSizeDp,
                    HdTextLayout.Weight.REGULAR,
                    viewportScale,
                    fontId
                )
                val mid = (prevW + w) * 0.5f
                if (targetDpX < mid) return i - 1
                prevW = w
            }
            // A point past the midpoint of the last character maps to the end of the text.
            return text.length
        }

        fun selectAll(st: HdStateStore.TextInputState) {
            // The anchor goes at 0 and the cursor at the end, so selectionRange covers the whole
            // text.
            st.selectionAnchor = 0
            st.cursor = st.text.length
            st.resetBlink()
        }

        fun deleteSelection(st: HdStateStore.TextInputState): Boolean {
            val range = st.selectionRange() ?: return false
            // The selection range is inclusive, hence last + 1 as the exclusive end for
            // removeRange.
            st.text = st.text.removeRange(range.first, range.last + 1)
            st.cursor = range.first
            st.selectionAnchor = null
            st.resetBlink()
            return true
        }

        fun insertText(st: HdStateStore.TextInputState, inserted: String, maxLength: Int) {
            st.clampCursor()
            // Any selection is replaced: it is removed before insertion, even if nothing is then
            // inserted.
            deleteSelection(st)
            val available = (maxLength - st.text.length).coerceAtLeast(0)
            if (available <= 0 || inserted.isEmpty()) return
            // Input is cut to the space left. E.g. maxLength 10, 8 characters present and "hello"
            // pasted inserts "he".
            val clipped = if (inserted.length > available) inserted.substring(0, available) else inserted
            st.text = st.text.substring(0, st.cursor) + clipped + st.text.substring(st.cursor)
            st.cursor += clipped.length
            st.resetBlink()
        }

        fun backspace(st: HdStateStore.TextInputState, wholeWord: Boolean = false): Boolean {
            st.clampCursor()
            if (deleteSelection(st)) return true
            // At the start of the text there is nothing to delete, and false keeps onChange from
            // firing.
            if (st.cursor <= 0) return false
            val target = if (wholeWord) prevWordBoundary(st.text, st.cursor) else st.cursor - 1
            st.text = st.text.removeRange(target, st.cursor)
            st.cursor = target
            st.resetBlink()
            return true
        }

        fun deleteForward(st: HdStateStore.TextInputState, wholeWord: Boolean = false): Boolean {
            st.clampCursor()
            if (deleteSelection(st)) return true
            if (st.cursor >= st.text.length) return false
            val target = if (wholeWord) nextWordBoundary(st.text, st.cursor) else st.cursor + 1
            // A forward delete removes text after the cursor, so the cursor index stays the same.
            st.text = st.text.removeRange(st.cursor, target)
            st.resetBlink()
            return true
        }

        fun moveCursor(st: HdStateStore.TextInputState, dir: Int, shift: Boolean, wholeWord: Boolean) {
            st.clampCursor()
            // Shift starts a selection at the current cursor if none exists. Without shift, an
            // existing selection collapses to its left or right edge by direction and the cursor
            // does not move further.
            if (shift && st.selectionAnchor == null) st.selectionAnchor = st.cursor
            else if (!shift && st.hasSelection()) {
                val range = st.selectionRange()!!
                st.cursor = if (dir < 0) range.first else range.last + 1
                st.selectionAnchor = null
                st.resetBlink()
                return
            }

            st.cursor = when {
                dir < 0 && wholeWord -> prevWordBoundary(st.text, st.cursor)
                dir > 0 && wholeWord -> nextWordBoundary(st.text, st.cursor)
                else -> (st.cursor + dir).coerceIn(0, st.text.length)
            }
            if (!shift) st.selectionAnchor = null
            st.clampCursor()
            st.resetBlink()
        }

        /**
         * Home and End go to the start or end of the whole text, not of the current line, also in
         * multiline mode.
         */
        fun moveToEdge(st: HdStateStore.TextInputState, start: Boolean, shift: Boolean) {
            st.clampCursor()
            if (shift && st.selectionAnchor == null) st.selectionAnchor = st.cursor
            st.cursor = if (start) 0 else st.text.length
            if (!shift) st.selectionAnchor = null
            st.clampCursor()
            st.resetBlink()
        }

        /**
         * Skips whitespace to the left, then the word before it. E.g. "foo bar  " from 9 returns
         * 4.
         */
        private fun prevWordBoundary(text: String, from: Int): Int {
            var i = from.coerceIn(0, text.length)
            while (i > 0 && text[i - 1].isWhitespace()) i--
            while (i > 0 && !text[i - 1].isWhitespace()) i--
            return i
        }

        /**
         * Mirrors prevWordBoundary: skips whitespace to the right, then stops just after the next
         * word.
         */
        private fun nextWordBoundary(text: String, from: Int): Int {
            var i = from.coerceIn(0, text.length)
            while (i < text.length && text[i].isWhitespace()) i++
            while (i < text.length && !text[i].isWhitespace()) i++
            return i
        }
    }
}
