/*
 * Draws a labelled numeric stepper, a "minus" button, the value and a "plus" button, and changes
 * the value on clicks. measureContent sizes the node from the label and the fixed-width cluster.
 * minusBounds and plusBounds place the two buttons inside the padded bounds, and both
 * renderContent and onMouseDown use them, so the drawn buttons and the click areas come from the
 * same math. A click passes value plus or minus step to SliderNode.snap, stores the result and
 * reports it through onChange. The value is never repeated while the button is held.
 */
package com.selvomex.cobblemon_smartphone.client.ui.hd

import kotlin.math.abs
import kotlin.math.max

/**
 * Compact numeric stepper rendered as:  `[ − ] VALUE [ + ]`
 * Each click of `−` / `+` nudges the value by [step], snapped into
 * [min]..[max]; holding the mouse down does not auto-repeat.
 */
class NumberStepperNode(
    value: Float = 0f,
    min: Float = 0f,
    max: Float = 100f,
    step: Float = 1f,
    label: String = "",
    enabled: Boolean = true,
    fontSizeDp: Float = 9f,
    /** Visual size of the +/- buttons. */
    buttonSizeDp: Float = 18f,
    /**
     * Width allocated to the numeric value display. Increase if you
     * expect labels like "999" or "12.5".
     */
    valueWidthDp: Float = 36f,
    valueFormat: ((Float) -> String)? = null,
    onChange: ((Float) -> Unit)? = null
) : HdNode() {

    /**
     * These mutable copies of the constructor arguments are read again on every measure, render
     * and click call, so setting one affects the next such call.
     */
    var value: Float = value
    var min: Float = min
    var max: Float = max
    var step: Float = step
    var label: String = label
    var enabled: Boolean = enabled
    var fontSizeDp: Float = fontSizeDp
    var buttonSizeDp: Float = buttonSizeDp
    var valueWidthDp: Float = valueWidthDp
    var valueFormat: ((Float) -> String)? = valueFormat
    var onChange: ((Float) -> Unit)? = onChange

    init {
        // Every inner rectangle below is bounds.inset(padding), so this 2dp inset moves the
        // cluster and the hit areas together.
        padding = HdPadding.symmetric(horizontal = 2f, vertical = 2f)
    }

    /**
     * With the defaults this is 18 * 2 + 36 = 72dp: two square buttons with the value cell between
     * them.
     */
    private fun clusterWidth(): Float = buttonSizeDp * 2f + valueWidthDp

    override fun measureContent(ctx: HdMeasureContext, availContentW: Float, availContentH: Float): Pair<Float, Float> {
        val cw = clusterWidth()
        // With no label the node is just the cluster, for example 72 by 18dp.
        if (label.isEmpty()) return cw to buttonSizeDp
        val textW = HdTextLayout.measureWidthDp(label, fontSizeDp, HdTextLayout.Weight.MEDIUM, ctx.viewportScale)
        val lineH = HdTextLayout.lineHeightDp(fontSizeDp, HdTextLayout.Weight.MEDIUM, ctx.viewportScale)
        // The 6dp gap must match the 6f that renderContent takes off the label's space. The height
        // is whichever is taller, the label line or a button.
        return (textW + 6f + cw) to max(lineH, buttonSizeDp)
    }

    private fun minusBounds(inner: HdBounds): HdBounds {
        val cw = clusterWidth()
        // With a label the cluster is pushed to the right edge. Without one it starts at the left
        // inner edge. cy centres the buttons vertically.
        val clusterX = if (label.isEmpty()) inner.x else (inner.right - cw)
        val cy = inner.y + (inner.height - buttonSizeDp) * 0.5f
        return HdBounds(clusterX, cy, buttonSizeDp, buttonSizeDp)
    }

    private fun plusBounds(inner: HdBounds): HdBounds {
        val cw = clusterWidth()
        val clusterX = if (label.isEmpty()) inner.x else (inner.right - cw)
        val cy = inner.y + (inner.height - buttonSizeDp) * 0.5f
        // The plus button sits after the minus button and the value cell, so with the defaults its
        // x is clusterX + 18 + 36 = clusterX + 54.
        return HdBounds(clusterX + buttonSizeDp + valueWidthDp, cy, buttonSizeDp, buttonSizeDp)
    }

    override fun renderContent(rc: HdRenderContext) {
        val c = rc.colors
        val inner = bounds.inset(padding)
        val cw = clusterWidth()
        // This repeats the placement in minusBounds and plusBounds so the background pill lines up
        // with the buttons.
        val clusterX = if (label.isEmpty()) inner.x else (inner.right - cw)
        val cy = inner.y + (inner.height - buttonSizeDp) * 0.5f

        if (label.isNotEmpty()) {
            val lineH = rc.canvas.lineHeight(fontSizeDp, HdTextLayout.Weight.MEDIUM)
            // The label gets whatever width the cluster leaves. This is clamped to 0 when the node
            // is narrower than the cluster plus the gap.
            val maxTxtW = (inner.width - cw - 6f).coerceAtLeast(0f)
            val trimmed = rc.canvas.truncate(label, maxTxtW, fontSizeDp, HdTextLayout.Weight.MEDIUM)
            val lblCol = if (enabled) c.textDark else c.textDarkMuted
            rc.canvas.text(trimmed, inner.x, inner.y + (inner.height - lineH) * 0.5f, fontSizeDp, lblCol, HdTextLayout.Weight.MEDIUM)
        }

        // Cluster background pill
        rc.canvas.rect(clusterX, cy, cw, buttonSizeDp, c.surface, 7f, 0.8f, c.primaryBorder)

        val minusB = minusBounds(inner)
        val plusB = plusBounds(inner)
        // A 1e-5 tolerance means a value sitting at min or max, give or take float error, mutes
        // that button's icon and turns off its hover fill.
        val canDec = enabled && value > min + 1e-5f
        val canInc = enabled && value < max - 1e-5f
        val minusHover = canDec && minusB.contains(rc.mouseDpX, rc.mouseDpY)
        val plusHover = canInc && plusB.contains(rc.mouseDpX, rc.mouseDpY)

        if (minusHover) {
            // The 1dp inset keeps the hover fill inside the pill's border stroke.
            rc.canvas.rect(minusB.x + 1f, minusB.y + 1f, minusB.width - 2f, minusB.height - 2f, c.surfaceHover, 6f)
        }
        if (plusHover) {
            rc.canvas.rect(plusB.x + 1f, plusB.y + 1f, plusB.width - 2f, plusB.height - 2f, c.surfaceHover, 6f)
        }

        // Buttons
        val iconSize = (buttonSizeDp * 0.55f).coerceIn(8f, 12f)
        val minusCol = if (canDec) c.textDark else c.textDarkMuted
        val plusCol = if (canInc) c.textDark else c.textDarkMuted
        rc.canvas.icon(
            HdIconAtlas.Icon.MINUS,
            minusB.x + (minusB.width - iconSize) * 0.5f,
            minusB.y + (minusB.height - iconSize) * 0.5f,
            iconSize, minusCol
        )
        rc.canvas.icon(
            HdIconAtlas.Icon.PLUS,
            plusB.x + (plusB.width - iconSize) * 0.5f,
            plusB.y + (plusB.height - iconSize) * 0.5f,
            iconSize, plusCol
        )

        // Vertical separators between buttons + value
        val sepCol = (c.primaryBorder and 0x00FFFFFF) or 0x55000000
        // The thin separators lie on the minus button's right edge and the plus button's left
        // edge, which are the two edges of the value cell.
        rc.canvas.rect(minusB.right, cy + 3f, 0.7f, buttonSizeDp - 6f, sepCol)
        rc.canvas.rect(plusB.x, cy + 3f, 0.7f, buttonSizeDp - 6f, sepCol)

        // Value text — centered in the middle cell
        val valStr = valueFormat?.invoke(value) ?: SliderNode.formatDefault(value, step)
        val lineH = rc.canvas.lineHeight(fontSizeDp, HdTextLayout.Weight.BOLD)
        // The value is trimmed to the cell width less a 4dp margin. It is centred at minusB.right
        // + valueWidthDp / 2, which is 18 + 18 = 36dp into the cluster with the defaults.
        val trimmedVal = rc.canvas.truncate(valStr, valueWidthDp - 4f, fontSizeDp, HdTextLayout.Weight.BOLD)
        val valCol = if (enabled) c.textDark else c.textDarkMuted
        rc.canvas.textCentered(
            trimmedVal,
            minusB.right + valueWidthDp * 0.5f,
            cy + (buttonSizeDp - lineH) * 0.5f,
            fontSizeDp, valCol, HdTextLayout.Weight.BOLD
        )
    }

    override fun onMouseDown(dpX: Float, dpY: Float, button: Int, state: HdStateStore): Boolean {
        // Returning false for a disabled node or a button other than 0 leaves the event unhandled
        // here.
        if (!enabled || button != 0) return false
        val inner = bounds.inset(padding)
        val minusB = minusBounds(inner)
        val plusB = plusBounds(inner)
        val delta = when {
            // A zero or negative step becomes 0.0001, so each button still moves the value in its
            // own direction.
            minusB.contains(dpX, dpY) -> -step.coerceAtLeast(0.0001f)
            plusB.contains(dpX, dpY) -> step.coerceAtLeast(0.0001f)
            else -> return false
        }
        val next = SliderNode.snap(value + delta, min, max, step)
        // onChange fires only when the snapped result differs from the current value by more than
        // 1e-5.
        if (abs(next - value) > 1e-5f) {
            value = next
            onChange?.invoke(next)
        }
        // A click on either button is reported as handled even when the value did not change, for
        // example at a limit.
        return true
    }
}
