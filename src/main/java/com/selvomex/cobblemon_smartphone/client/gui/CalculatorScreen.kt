/*
 * Builds a calculator app inside the phone frame: a left column holds the result display and a
 * four-column keypad, and a right panel lists past calculations. Every input path (keypad buttons,
 * the history list, key presses and typed characters) calls the single CalculatorEngine held in
 * the companion object. Each run of buildContent reads that engine's current state (expression,
 * display text, error flag, active operator, clear mode, history) to choose labels, font sizes,
 * colors and button variants. Keypad buttons go through calcKey, which plays the click sound
 * before running the engine action; opKey also marks the operator that is currently selected.
 */
package com.selvomex.cobblemon_smartphone.client.gui

import com.selvomex.cobblemon_smartphone.client.ui.hd.ButtonNode
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdAlign
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdBackground
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdBuilder
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdColorSpec
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdIconAtlas
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdPadding
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdPhoneScreen
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdSizeSpec
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdStateStore
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdTextLayout
import com.selvomex.cobblemon_smartphone.item.SmartphoneColor
import com.selvomex.cobblemon_smartphone.theme.SmartphoneTheme
import com.selvomex.cobblemon_smartphone.util.CalculatorEngine
import net.minecraft.client.Minecraft
import net.minecraft.network.chat.Component
import net.minecraft.world.item.ItemStack
import org.lwjgl.glfw.GLFW

/**
 * The translated calculator title goes to HdPhoneScreen together with the color, the optional
 * smartphone stack and the optional scale; both optional values default to null.
 */
class CalculatorScreen(
    color: SmartphoneColor,
    smartphoneStack: ItemStack? = null,
    scaleOverride: Float? = null
) : HdPhoneScreen(
    color,
    smartphoneStack,
    Component.translatable("cobblemon_smartphone.screen.calculator"),
    scaleOverride
) {

    override val viewportMode: HdPhoneScreen.ViewportMode = HdPhoneScreen.ViewportMode.Large
    override val showBezelHdBadge: Boolean = true

    /**
     * The header sits above a body row that takes the remaining height and splits its width by
     * weight: the left column (1.65) takes 1.65 / 2.65, about 62%, and the history panel (1) takes
     * about 38%.
     */
    override fun buildContent(theme: SmartphoneTheme, builder: HdBuilder) {
        builder.appHeader(
            title = tr("cobblemon_smartphone.screen.calculator"),
            icon = HdIconAtlas.Icon.PLUS,
            accent = HdColorSpec.Token("primary")
        )

        builder.row(
            gap = 7f,
            align = HdAlign.STRETCH,
            padding = HdPadding.only(4f, 7f, 7f, 7f),
            width = HdSizeSpec.Fill,
            height = HdSizeSpec.Weight(1f)
        ) { body ->
            body.column(gap = 6f, width = HdSizeSpec.Weight(1.65f), height = HdSizeSpec.Fill) { left ->
                left.column(
                    gap = 2f,
                    align = HdAlign.STRETCH,
                    padding = HdPadding.symmetric(10f, 7f),
                    width = HdSizeSpec.Fill,
                    background = HdBackground(
                        color = HdColorSpec.Token("surface", 0.85f),
                        radius = 11f,
                        borderWidth = 0.85f, borderColor = HdColorSpec.Token("primary_border"),
                        shadowBlur = 5f,
                        shadowOffsetY = 1.5f,
                        shadowColor = HdColorSpec.Fixed(0x26000000)
                    )
                ) { disp ->
                    height = HdSizeSpec.Fixed(58f)
                    tooltip = tr("cobblemon_smartphone.calculator.copy_hint")
                    // When the engine is in error the click does nothing, with no sound or toast,
                    // so the translated error label is never copied. Otherwise the clipboard gets
                    // the engine's displayText, not the shown label.
                    onClick = {
                        if (!engine.isError) {
                            playClickSound()
                            val mc = Minecraft.getInstance()
                            mc.keyboardHandler.setClipboard(engine.displayText)
                            showToast(tr("cobblemon_smartphone.calculator.copied"), HdStateStore.ToastKind.SUCCESS, HdIconAtlas.Icon.CHECK)
                        }
                    }
                    // An empty expression is replaced by a single space, so the top line always
                    // has text to render.
                    disp.text(
                        text = engine.expressionText.ifEmpty { " " },
                        size = 8.4f,
                        weight = HdTextLayout.Weight.MEDIUM,
                        color = HdColorSpec.Token("text_dark_muted"),
                        align = HdAlign.END
                    ) {
                        width = HdSizeSpec.Fill
                    }
                    val display = if (engine.isError) tr("cobblemon_smartphone.calculator.error") else engine.displayText
                    // The font shrinks as the shown text gets longer, counting every character
                    // including the sign and decimal point. For example, "123456789" (9) gets
                    // 18.5, "-1234567.8901" (13) gets 14.5, and any text of 15 or more characters
                    // gets 11.5. The translated error label is sized the same way.
                    val displaySize = when {
                        display.length <= 10 -> 18.5f
                        display.length <= 14 -> 14.5f
                        else -> 11.5f
                    }
                    // This is the main result line; it switches to the danger color while the
                    // engine reports an error.
                    disp.text(
                        text = display,
                        size = displaySize,
                        weight = HdTextLayout.Weight.BOLD,
                        color = if (engine.isError) HdColorSpec.Token("danger") else HdColorSpec.Token("text_dark"),
                        align = HdAlign.END
                    ) {
                        width = HdSizeSpec.Fill
                    }
                }

                // The keypad grid fills the remaining height under the display and lays its rows out
                // from the top, so END justification has no room left to push it down.
                left.column(mainAlign = HdAlign.END, width = HdSizeSpec.Fill, height = HdSizeSpec.Weight(1f)) { padWrap ->
                    padWrap.grid(columns = 4, colGap = 5f, rowGap = 5f) { pad ->
                        height = HdSizeSpec.Fill
                        // Both labels run the same clearSmart call, so the engine decides what is
                        // cleared. The label only mirrors canClearEntryOnly at the moment of
                        // building.
                        val clearLabel = if (engine.canClearEntryOnly) "C" else "AC"
                        // The grid places keys row by row in four columns, so each group of four
                        // calls forms one visual row, and the 20 keys give five rows. Inserting or
                        // removing a call shifts every later key into a different cell.
                        pad.calcKey(clearLabel, ButtonNode.Variant.DANGER) { engine.clearSmart() }
                        pad.calcKey("±", ButtonNode.Variant.SECONDARY) { engine.toggleSign() }
                        pad.calcKey("%", ButtonNode.Variant.SECONDARY) { engine.percent() }
                        // Operators go through opKey instead of calcKey so the active one can be
                        // highlighted.
                        pad.opKey(CalculatorEngine.Operator.DIVIDE)

                        pad.calcKey("7", ButtonNode.Variant.SURFACE) { engine.inputDigit('7') }
                        pad.calcKey("8", ButtonNode.Variant.SURFACE) { engine.inputDigit('8') }
                        pad.calcKey("9", ButtonNode.Variant.SURFACE) { engine.inputDigit('9') }
                        pad.opKey(CalculatorEngine.Operator.MULTIPLY)

                        pad.calcKey("4", ButtonNode.Variant.SURFACE) { engine.inputDigit('4') }
                        pad.calcKey("5", ButtonNode.Variant.SURFACE) { engine.inputDigit('5') }
                        pad.calcKey("6", ButtonNode.Variant.SURFACE) { engine.inputDigit('6') }
                        pad.opKey(CalculatorEngine.Operator.SUBTRACT)

                        pad.calcKey("1", ButtonNode.Variant.SURFACE) { engine.inputDigit('1') }
                        pad.calcKey("2", ButtonNode.Variant.SURFACE) { engine.inputDigit('2') }
                        pad.calcKey("3", ButtonNode.Variant.SURFACE) { engine.inputDigit('3') }
                        pad.opKey(CalculatorEngine.Operator.ADD)

                        // The bottom row starts with backspace, which removes input one step at a
                        // time through the engine rather than clearing it.
                        pad.calcKey("⌫", ButtonNode.Variant.SECONDARY) { engine.backspace() }
                        pad.calcKey("0", ButtonNode.Variant.SURFACE) { engine.inputDigit('0') }
                        pad.calcKey(".", ButtonNode.Variant.SURFACE) { engine.inputDecimal() }
                        // Only equals uses the PRIMARY variant among the fixed keys; an operator
                        // key gets PRIMARY only while it is active.
                        pad.calcKey("=", ButtonNode.Variant.PRIMARY) { engine.evaluate() }
                    }
                }
            }

            // This panel takes weight 1 against the left column's 1.65 and reuses the display's
            // card background.
            body.column(
                gap = 5f,
                padding = HdPadding.all(7f),
                width = HdSizeSpec.Weight(1f),
                height = HdSizeSpec.Fill,
                background = HdBackground(
                    color = HdColorSpec.Token("surface", 0.85f),
                    radius = 11f,
                    borderWidth = 0.85f, borderColor = HdColorSpec.Token("primary_border"),
                    shadowBlur = 5f,
                    shadowOffsetY = 1.5f,
                    shadowColor = HdColorSpec.Fixed(0x26000000)
                )
            ) { hist ->
                hist.row(gap = 4f, align = HdAlign.CENTER, width = HdSizeSpec.Fill) { hdr ->
                    hdr.icon(HdIconAtlas.Icon.FEED, 10.5f, HdColorSpec.Token("primary"))
                    hdr.text(
                        text = tr("cobblemon_smartphone.calculator.history"),
                        size = 8.8f,
                        weight = HdTextLayout.Weight.BOLD,
                        color = HdColorSpec.Token("text_dark")
                    ) {
                        width = HdSizeSpec.Weight(1f)
                    }
                    // The trash button is built only when there is history to clear, so an empty
                    // list shows no clear control.
                    if (engine.history.isNotEmpty()) {
                        hdr.stack(
                            hAlign = HdAlign.CENTER,
                            vAlign = HdAlign.CENTER,
                            width = HdSizeSpec.Fixed(18f),
                            height = HdSizeSpec.Fixed(18f)
                        ) { delBtn ->
                            background = HdBackground(color = HdColorSpec.Token("surface_alt"), radius = 5f)
                            hoverBackground = HdBackground(color = HdColorSpec.Token("surface_hover"), radius = 5f)
                            tooltip = tr("cobblemon_smartphone.calculator.clear_history")
                            // Clearing history changes only the engine's history list; the current
                            // expression and display stay as they are.
                            onClick = {
                                playClickSound()
                                engine.clearHistory()
                            }
                            delBtn.icon(HdIconAtlas.Icon.TRASH, 9.5f, HdColorSpec.Token("danger"))
                        }
                    }
                }
                // A thin, 40%-opacity border-colored line separates the header from the list.
                hist.divider(0.7f, HdColorSpec.Token("primary_border", 0.4f))

                // The history is read once here and used for both the empty check and the loop, so
                // both work from the same list.
                val items = engine.history
                if (items.isEmpty()) {
                    hist.column(
                        align = HdAlign.CENTER,
                        mainAlign = HdAlign.CENTER,
                        width = HdSizeSpec.Fill,
                        height = HdSizeSpec.Weight(1f)
                    ) { empty ->
                        empty.text(
                            text = tr("cobblemon_smartphone.calculator.history_empty"),
                            size = 8f,
                            color = HdColorSpec.Token("text_dark_muted"),
                            wrap = true,
                            align = HdAlign.CENTER
                        ) {
                            width = HdSizeSpec.Fill
                        }
                    }
                } else {
                    // Entries are drawn in the order the engine's history list holds them, inside
                    // a scroll area named by this fixed string.
                    hist.scroll("calc_history_scroll", 4f) { list ->
                        for (entry in items) {
                            // Each entry is a clickable card whose hover state swaps in a
                            // full-strength primary border.
                            list.column(
                                gap = 1f,
                                padding = HdPadding.symmetric(6f, 4.5f),
                                width = HdSizeSpec.Fill,
                                background = HdBackground(
                                    color = HdColorSpec.Token("surface_alt", 0.6f),
                                    radius = 7f,
                                    borderWidth = 0.85f, borderColor = HdColorSpec.Token("primary_border", 0.45f)
                                )
                            ) { itemCol ->
                                hoverBackground = HdBackground(
                                    color = HdColorSpec.Token("surface_hover", 0.7f),
                                    radius = 7f,
                                    borderWidth = 0.85f, borderColor = HdColorSpec.Token("primary")
                                )
                                // Clicking an entry passes its result string back to the engine
                                // through recallValue; the stored expression is not reused.
                                onClick = {
                                    playClickSound()
                                    engine.recallValue(entry.result)
                                }
                                // The smaller muted line shows the stored expression, and the bold
                                // line below shows its result prefixed with "= ".
                                itemCol.text(
                                    text = entry.expression,
                                    size = 7.2f,
                                    color = HdColorSpec.Token("text_dark_muted"),
                                    align = HdAlign.END
                                ) {
                                    width = HdSizeSpec.Fill
                                }
                                itemCol.text(
                                    text = "= " + entry.result,
                                    size = 9.4f,
                                    weight = HdTextLayout.Weight.BOLD,
                                    color = HdColorSpec.Token("text_dark"),
                                    align = HdAlign.END
                                ) {
                                    width = HdSizeSpec.Fill
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The key is drawn as PRIMARY only when the engine's activeOperator equals this operator. For
     * example, after pressing ×, the × key shows as PRIMARY and the other three as SECONDARY until
     * activeOperator changes.
     */
    private fun HdBuilder.opKey(operator: CalculatorEngine.Operator) {
        val active = engine.activeOperator == operator
        calcKey(
            label = operator.symbol,
            variant = if (active) ButtonNode.Variant.PRIMARY else ButtonNode.Variant.SECONDARY
        ) {
            engine.inputOperator(operator)
        }
    }

    /**
     * Labels longer than one character get the smaller 9.8 font. Among the literal labels only
     * "AC" qualifies; "C", "±" and "⌫" are each a single Kotlin Char and get 12.
     */
    private fun HdBuilder.calcKey(
        label: String,
        variant: ButtonNode.Variant,
        action: () -> Unit
    ) {
        // The click sound plays before the engine action, so it is heard even when the engine
        // ignores the input.
        button(
            label = label,
            variant = variant,
            fontSizeDp = if (label.length > 1) 9.8f else 12f,
            radius = 9f,
            onClick = {
                playClickSound()
                action()
            }
        ) {
            width = HdSizeSpec.Fill
            // Each key has a fixed 39 height with zero padding, so the label sits in the full key
            // area.
            height = HdSizeSpec.Fixed(39f)
            padding = HdPadding.ZERO
        }
    }

    /**
     * Enter and keypad Enter evaluate, Backspace removes one step, and Delete calls clearAll,
     * which is harder than the keypad's clearSmart. Each handled key returns true to consume the
     * event; every other key code goes to the base screen.
     */
    override fun keyPressed(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        when (keyCode) {
            GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER -> {
                playClickSound(); engine.evaluate(); return true
            }
            GLFW.GLFW_KEY_BACKSPACE -> {
                playClickSound(); engine.backspace(); return true
            }
            GLFW.GLFW_KEY_DELETE -> {
                playClickSound(); engine.clearAll(); return true
            }
        }
        return super.keyPressed(keyCode, scanCode, modifiers)
    }

    /**
     * Typed characters go to the same engine calls as the keypad. Both '.' and ',' add a decimal
     * point, 'x' and 'X' act like '*', and 'c' or 'C' uses clearSmart. A typed '-' always selects
     * subtraction and never toggles the sign. Any other character goes to the base screen.
     */
    override fun charTyped(codePoint: Char, modifiers: Int): Boolean {
        when (codePoint) {
            in '0'..'9' -> {
                playClickSound(); engine.inputDigit(codePoint); return true
            }
            '.', ',' -> {
                playClickSound(); engine.inputDecimal(); return true
            }
            '+' -> {
                playClickSound(); engine.inputOperator(CalculatorEngine.Operator.ADD); return true
            }
            '-' -> {
                playClickSound(); engine.inputOperator(CalculatorEngine.Operator.SUBTRACT); return true
            }
            '*', 'x', 'X' -> {
                playClickSound(); engine.inputOperator(CalculatorEngine.Operator.MULTIPLY); return true
            }
            '/' -> {
                playClickSound(); engine.inputOperator(CalculatorEngine.Operator.DIVIDE); return true
            }
            '%' -> {
                playClickSound(); engine.percent(); return true
            }
            '=' -> {
                playClickSound(); engine.evaluate(); return true
            }
            'c', 'C' -> {
                playClickSound(); engine.clearSmart(); return true
            }
        }
        return super.charTyped(codePoint, modifiers)
    }

    /**
     * The key is resolved to a plain string at call time, so each build gets the text for the
     * language active then.
     */
    private fun tr(key: String): String = Component.translatable(key).string

    companion object {
        // Shared by all screen instances, so the calculator state persists between openings.
        private val engine = CalculatorEngine()
    }
}
