/*
 * Holds per-widget UI state keyed by string ids, so immediate-mode HD widgets can keep scroll,
 * text-editing, boolean and focus data across frames. Each lookup creates its slot lazily on first
 * use and hands back the same mutable object afterwards, so callers change it in place. Focus,
 * hover, press and the active key and character handlers live in shared fields, and clearFocus
 * resets focus along with both handlers. At most one toast is held at a time; showToast replaces
 * it, and currentToast drops it on the first read after it expires.
 */
package com.selvomex.cobblemon_smartphone.client.ui.hd

/**
 * Transient state slots for HD widgets (scroll models, focus, keypress tracking, toasts).
 */
class HdStateStore {

    /**
     * dragStartMouseDp and dragStartOffset record the pointer position and offset at the moment a
     * drag begins, so later moves can be measured against them.
     */
    data class ScrollState(
        /** Current scroll offset. */
        var offset: Float = 0f,
        /** Maximum scrollable offset. */
        var maxScroll: Float = 0f,
        /** Whether a drag is in progress. */
        var dragging: Boolean = false,
        var dragStartMouseDp: Float = 0f,
        var dragStartOffset: Float = 0f,
    )

    private val scrollStates = mutableMapOf<String, ScrollState>()

    /**
     * The first call for an id stores a zeroed state, and every later call returns that same
     * instance.
     */
    fun scroll(id: String): ScrollState = scrollStates.getOrPut(id) { ScrollState() }

    // ── Text input states ──

    data class TextInputState(
        var text: String = "",
        var cursor: Int = 0,
        var selectionAnchor: Int? = null,
        var scrollOffset: Float = 0f,
        var lastEditTimeMs: Long = System.currentTimeMillis(),
    ) {
        fun clampCursor() {
            cursor = cursor.coerceIn(0, text.length)
            // An anchor that ends up equal to the cursor is set to null, so an empty selection is
            // always stored as no selection.
            selectionAnchor = selectionAnchor?.coerceIn(0, text.length)?.takeIf { it != cursor }
        }

        fun hasSelection(): Boolean =
            selectionAnchor != null && selectionAnchor != cursor

        fun selectionRange(): IntRange? {
            val anchor = selectionAnchor ?: return null
            if (anchor == cursor) return null
            val start = minOf(anchor, cursor)
            val end = maxOf(anchor, cursor)
            // The range is end-exclusive and does not depend on selection direction: anchor 5 with
            // cursor 2 gives 2 until 5, which covers indices 2, 3 and 4.
            return start until end
        }

        /**
         * Adding one to last turns the inclusive range back into an exclusive substring end. With
         * no selection, this returns an empty string.
         */
        fun selectedText(): String =
            selectionRange()?.let { text.substring(it.first, it.last + 1) }.orEmpty()

        fun resetBlink() { lastEditTimeMs = System.currentTimeMillis() }
    }

    private val inputStates = mutableMapOf<String, TextInputState>()

    /**
     * initialText is used only when the slot is first created, with the cursor placed at its end.
     * Later calls ignore it.
     */
    fun input(id: String, initialText: String = ""): TextInputState =
        inputStates.getOrPut(id) { TextInputState(text = initialText, cursor = initialText.length) }

    /** Returns the current text of a text input, or empty string if not yet initialised. */
    fun getInputText(id: String): String = inputStates[id]?.text ?: ""

    /** Returns all current input id→text pairs. */
    fun allInputValues(): Map<String, String> = inputStates.mapValues { it.value.text }

    // ── Local values (generic store) ──

    private val localValues = mutableMapOf<String, String>()

    fun setValue(key: String, value: String) { localValues[key] = value }
    fun getValue(key: String, default: String = ""): String = localValues[key] ?: default
    fun toggleBool(key: String, default: Boolean = false): Boolean {
        // Only the exact strings "true" and "false" parse, so any other stored value falls back to
        // default before the flip.
        val current = getValue(key, default.toString()).toBooleanStrictOrNull() ?: default
        val next = !current
        setValue(key, next.toString())
        return next
    }
    fun getBool(key: String, default: Boolean = false): Boolean =
        localValues[key]?.toBooleanStrictOrNull() ?: default

    // ── Focus & keypress tracking ──

    var focusedId: String? = null
    var hoveredId: String? = null
    var pressedId: String? = null
    var activeToast: ToastState? = null

    // ── Input key handlers ──

    data class TextInputKeyEvent(val keyCode: Int, val scanCode: Int, val modifiers: Int)

    /**
     * The handlers are meant for the focused input and are cleared together with focus in
     * clearFocus.
     */
    var activeInputHandler: ((TextInputKeyEvent) -> Boolean)? = null
    var activeCharHandler: ((Char) -> Boolean)? = null

    // ── Helpers ──

    fun clearFocus() {
        focusedId = null
        activeInputHandler = null
        activeCharHandler = null
    }

    data class ToastState(
        val message: String,
        val kind: ToastKind = ToastKind.INFO,
        val icon: HdIconAtlas.Icon? = null,
        val createdAtMs: Long = System.currentTimeMillis(),
        val durationMs: Long = 2600L,
    ) {
        fun isExpired(nowMs: Long = System.currentTimeMillis()): Boolean =
            nowMs - createdAtMs >= durationMs

        fun alpha(nowMs: Long = System.currentTimeMillis()): Float {
            val elapsed = (nowMs - createdAtMs).coerceAtLeast(0L)
            if (elapsed >= durationMs) return 0f
            // Alpha ramps up over the first 160 ms and down over the last 280 ms, and the lower
            // ramp wins. With a 2600 ms duration, elapsed 80 gives 0.5, and elapsed 2460 leaves
            // 140 ms remaining, which also gives 0.5.
            val fadeIn = (elapsed / 160f).coerceIn(0f, 1f)
            val remaining = (durationMs - elapsed).coerceAtLeast(0L)
            val fadeOut = (remaining / 280f).coerceIn(0f, 1f)
            return minOf(fadeIn, fadeOut)
        }
    }

    enum class ToastKind { INFO, SUCCESS, WARNING, ERROR }

    /**
     * Records a transient feedback message; it expires after [durationMs] (at least 400 ms).
     * Without an [icon], one matching [kind] is used.
     */
    fun showToast(
        message: String,
        kind: ToastKind = ToastKind.INFO,
        icon: HdIconAtlas.Icon? = null,
        durationMs: Long = 2600L,
        nowMs: Long = System.currentTimeMillis(),
    ) {
        val resolvedIcon = icon ?: when (kind) {
            ToastKind.INFO -> HdIconAtlas.Icon.INFO
            ToastKind.SUCCESS -> HdIconAtlas.Icon.CHECK
            ToastKind.WARNING -> HdIconAtlas.Icon.WARNING
            ToastKind.ERROR -> HdIconAtlas.Icon.CLOSE
        }
        // Any toast already shown is replaced at once. The 400 ms floor leaves room for the
        // fade-in and fade-out ramps.
        activeToast = ToastState(
            message = message,
            kind = kind,
            icon = resolvedIcon,
            createdAtMs = nowMs,
            durationMs = durationMs.coerceAtLeast(400L),
        )
    }

    /**
     * Expiry is only checked here, so a stale toast stays in activeToast until something calls
     * this method.
     */
    fun currentToast(nowMs: Long = System.currentTimeMillis()): ToastState? {
        val toast = activeToast ?: return null
        if (toast.isExpired(nowMs)) {
            activeToast = null
            return null
        }
        return toast
    }

    fun dismissToast() {
        activeToast = null
    }
}
