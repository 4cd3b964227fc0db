/*
 * Models a pocket calculator as a state machine driven by button calls. Digits and the decimal
 * point edit a text entry, an operator folds that entry into an accumulator, and evaluate either
 * applies the pending operator or repeats the last one. Arithmetic uses BigDecimal rounded to 12
 * significant digits, and every result passes through formatNumber before it is shown or recorded.
 * A failed calculation sets an error state that blocks operators, evaluate, sign and percent,
 * while digit, decimal, backspace and recall input clear it first. Successful evaluations go into
 * a history, newest first, capped at 25 entries.
 */
package com.selvomex.cobblemon_smartphone.util

import java.math.BigDecimal
import java.math.MathContext
import java.math.RoundingMode

/**
 * A small, self-contained calculator engine. It does not depend
 * on Minecraft types — only on java.math.BigDecimal for base-10 arithmetic.
 */
class CalculatorEngine {

    enum class Operator(val symbol: String) {
        ADD("+"),
        SUBTRACT("−"),
        MULTIPLY("×"),
        DIVIDE("÷")
    }

    data class HistoryEntry(val expression: String, val result: String)

    // Current mutable state
    private var currentInput: String = "0"
    /**
     * Left operand for pendingOperator. It is null before the first operator and after an evaluate
     * or an error.
     */
    private var accumulator: BigDecimal? = null
    private var pendingOperator: Operator? = null
    /**
     * lastOperator and lastOperand hold the right-hand side of the last evaluate so that pressing
     * equals again repeats it: 2 + 3 = gives 5, then = gives 8. Any new operator clears them.
     */
    private var lastOperator: Operator? = null
    private var lastOperand: BigDecimal? = null
    /**
     * True while the shown value is a result or a copied operand, so the next digit replaces it
     * instead of appending.
     */
    private var waitingForOperand: Boolean = false
    private var expressionPreview: String = ""
    private var hasError: Boolean = false

    private val _history = mutableListOf<HistoryEntry>()

    val displayText: String
        get() = if (hasError) ERROR_TOKEN else currentInput

    val expressionText: String get() = expressionPreview
    val isError: Boolean get() = hasError
    /**
     * An operator is highlighted only until its right operand has been started.
     */
    val activeOperator: Operator? get() = if (waitingForOperand && !hasError) pendingOperator else null
    /**
     * clearSmart clears a typed non-zero entry alone, and otherwise resets everything.
     */
    val canClearEntryOnly: Boolean get() = !hasError && !waitingForOperand && currentInput != "0"
    val history: List<HistoryEntry> get() = _history.toList()

    fun inputDigit(digit: Char) {
        if (digit !in '0'..'9') return

        if (hasError) {
            clearAll()
        }

        if (waitingForOperand) {
            currentInput = digit.toString()
            waitingForOperand = false
            return
        }

        if (currentInput == "0") {
            currentInput = digit.toString()
            return
        }

        // Keeps the minus sign while replacing the lone zero, so "-0" followed by 7 becomes "-7".
        if (currentInput == "-0") {
            currentInput = "-$digit"
            return
        }

        // Only digits count toward the cap, so a sign or a decimal point does not use up any of
        // the 12.
        if (currentInput.count { it.isDigit() } >= MAX_INPUT_DIGITS) {
            return
        }

        currentInput += digit
    }

    fun inputDecimal() {
        if (hasError) {
            clearAll()
        }

        if (waitingForOperand) {
            currentInput = "0."
            waitingForOperand = false
            return
        }

        // A second point is ignored, so "3.1" stays "3.1".
        if ('.' !in currentInput) {
            currentInput += "."
        }
    }

    fun inputOperator(op: Operator) {
        if (hasError) return
        val inputVal = parseCurrent() ?: return

        if (accumulator == null) {
            accumulator = inputVal
        } else if (pendingOperator != null && !waitingForOperand) {
            val result = compute(accumulator!!, inputVal, pendingOperator!!)
            if (result == null) {
                triggerError()
                return
            }
            accumulator = result
            currentInput = formatNumber(result)
        }

        pendingOperator = op
        waitingForOperand = true
        lastOperator = null
        lastOperand = null
        expressionPreview = "${formatNumber(accumulator!!)} ${op.symbol}"
    }

    fun evaluate() {
        if (hasError) return
        val currentVal = parseCurrent() ?: return

        val op: Operator
        val left: BigDecimal
        val right: BigDecimal

        // A pending operation takes priority. Its right operand is stored so that a later evaluate
        // can repeat it against the new result.
        if (pendingOperator != null && accumulator != null) {
            op = pendingOperator!!
            left = accumulator!!
            right = currentVal
            lastOperator = op
            lastOperand = right
            pendingOperator = null
        } else if (lastOperator != null && lastOperand != null) {
            op = lastOperator!!
            left = currentVal
            right = lastOperand!!
        } else {
            return
        }

        val result = compute(left, right, op)
        if (result == null) {
            triggerError()
            return
        }

        val formattedLeft = formatNumber(left)
        val formattedRight = formatNumber(right)
        val formattedResult = formatNumber(result)
        val expr = "$formattedLeft ${op.symbol} $formattedRight ="

        expressionPreview = expr
        currentInput = formattedResult
        // With the accumulator cleared, the next operator starts from the shown result held in
        // currentInput.
        accumulator = null
        waitingForOperand = true
        // History stores the expression without " =". The oldest entry is dropped once the list
        // passes MAX_HISTORY.
        _history.add(0, HistoryEntry(expr.removeSuffix(" ="), formattedResult))
        if (_history.size > MAX_HISTORY) {
            _history.removeAt(_history.lastIndex)
        }
    }

    fun toggleSign() {
        if (hasError) return
        // Zero stays unsigned. Other values are negated by adding or removing a leading minus on
        // the text.
        if (currentInput == "0" || currentInput == "0.") return
        currentInput = if (currentInput.startsWith("-")) {
            currentInput.removePrefix("-")
        } else {
            "-$currentInput"
        }
        // After evaluate, negating the result makes it editable input again. With an operator
        // pending, the next digit still starts a fresh operand.
        if (waitingForOperand && pendingOperator == null) {
            waitingForOperand = false
        }
    }

    fun percent() {
        if (hasError) return
        val currentVal = parseCurrent() ?: return
        val hundred = BigDecimal(100)
        // During addition or subtraction the percent is taken of the accumulator: 200 + 10 % turns
        // the entry into 20, so equals gives 220. Otherwise the entry is divided by 100.
        val result = if (accumulator != null && (pendingOperator == Operator.ADD || pendingOperator == Operator.SUBTRACT)) {
            accumulator!!.multiply(currentVal, MATH_CONTEXT).divide(hundred, MATH_CONTEXT)
        } else {
            currentVal.divide(hundred, MATH_CONTEXT)
        }
        currentInput = formatNumber(result)
        waitingForOperand = false
    }

    fun backspace() {
        if (hasError) {
            clearAll()
            return
        }
        if (waitingForOperand) return
        currentInput = when {
            // A one-digit entry, or a negative one-digit entry, falls back to "0" instead of
            // becoming an empty string or a bare minus.
            currentInput.length <= 1 -> "0"
            currentInput.length == 2 && currentInput.startsWith("-") -> "0"
            else -> currentInput.dropLast(1)
        }
    }

    fun clearSmart() {
        if (canClearEntryOnly) {
            currentInput = "0"
        } else {
            clearAll()
        }
    }

    fun clearAll() {
        currentInput = "0"
        accumulator = null
        pendingOperator = null
        lastOperator = null
        lastOperand = null
        waitingForOperand = false
        expressionPreview = ""
        hasError = false
    }

    fun recallValue(value: String) {
        val parsed = value.toBigDecimalOrNull() ?: return
        if (hasError) {
            clearAll()
        }
        currentInput = formatNumber(parsed)
        waitingForOperand = false
    }

    fun clearHistory() { _history.clear() }

    private fun triggerError() {
        hasError = true
        accumulator = null
        pendingOperator = null
        lastOperator = null
        lastOperand = null
        waitingForOperand = true
    }

    private fun parseCurrent(): BigDecimal? = currentInput.toBigDecimalOrNull()

    private fun compute(left: BigDecimal, right: BigDecimal, op: Operator): BigDecimal? {
        return try {
            when (op) {
                Operator.ADD -> left.add(right, MATH_CONTEXT)
                Operator.SUBTRACT -> left.subtract(right, MATH_CONTEXT)
                Operator.MULTIPLY -> left.multiply(right, MATH_CONTEXT)
                Operator.DIVIDE -> {
                    // Division by zero returns null, which the callers turn into the error state.
                    // compareTo also treats 0.00 as zero.
                    if (right.compareTo(BigDecimal.ZERO) == 0) null else left.divide(right, MATH_CONTEXT)
                }
            }
        } catch (_: ArithmeticException) {
            null
        }
    }

    companion object {
        const val ERROR_TOKEN = "ERROR"
        private const val MAX_INPUT_DIGITS = 12
        private const val MAX_HISTORY = 25

        /**
         * Twelve significant digits rounded half-up, so 1 ÷ 3 gives 0.333333333333.
         */
        private val MATH_CONTEXT = MathContext(12, RoundingMode.HALF_UP)
        private val MAX_PLAIN = BigDecimal("999999999999")
        private val MIN_PLAIN = BigDecimal("0.0000001")

        fun formatNumber(value: BigDecimal): String {
            // Zero returns early so it is never treated as a tiny magnitude.
            if (value.compareTo(BigDecimal.ZERO) == 0) return "0"
            val stripped = value.round(MATH_CONTEXT).stripTrailingZeros()
            val absVal = stripped.abs()
            // Magnitudes above twelve nines, or below 0.0000001, switch to engineering notation:
            // 10^12 shows as 1E+12 and 0.00000001 as 10E-9.
            return if (absVal > MAX_PLAIN || (absVal > BigDecimal.ZERO && absVal < MIN_PLAIN)) {
                stripped.toEngineeringString()
            } else {
                stripped.toPlainString()
            }
        }
    }
}
