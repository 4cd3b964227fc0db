/*
 * Exercises DatapackExpr's template resolver, condition evaluator and command-input sanitizer
 * against one fixed EvalContext. The helpers t and c bind that context, so each assertion is a
 * template or condition string paired with the text or truth it must produce.
 */
package com.selvomex.cobblemon_smartphone.ui.datapack

import com.selvomex.cobblemon_smartphone.ui.datapack.DatapackExpr.EvalContext
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class DatapackExprTest {
    /**
     * The key "name" sits in four sources with a different value in each, so the resolved text
     * shows which source a lookup reached; "party" holds two rows and "empty" none.
     */
    private val ctx = EvalContext(
        placeholders = mapOf("player.name" to "Ash", "name" to "placeholder", "level" to "9"),
        lists = mapOf("party" to listOf(mapOf("name" to "Pikachu"), mapOf("name" to "Eevee")), "empty" to emptyList()),
        state = mapOf("open" to "true", "count" to "10", "name" to "state"),
        inputs = mapOf("query" to "pika", "name" to "input"),
        item = mapOf("name" to "Pikachu"),
    )

    private fun t(template: String) = DatapackExpr.resolveTemplate(template, ctx)
    private fun c(expr: String?) = DatapackExpr.evaluateCondition(expr, ctx)

    @Test
    fun `templates read each source by prefix, unprefixed keys by item, state, inputs then placeholders`() {
        // "player.name" has no source prefix and still reaches the placeholder "Ash"; "input" and
        // "inputs", like "placeholder" and "placeholders", are interchangeable prefixes.
        assertEquals("Ash/state/input/input/Pikachu/placeholder/placeholder", t("{player.name}/{state.name}/{input.name}/{inputs.name}/{item.name}/{placeholder.name}/{placeholders.name}"))
        assertEquals("Pikachu", t("{name}"))
        // With item and state emptied, the unprefixed {name} falls through to inputs; the next
        // line also empties inputs and reaches placeholders.
        assertEquals("input", DatapackExpr.resolveTemplate("{name}", ctx.copy(item = emptyMap(), state = emptyMap())))
        assertEquals("placeholder", DatapackExpr.resolveTemplate("{name}", ctx.copy(item = emptyMap(), state = emptyMap(), inputs = emptyMap())))
        assertEquals("2 2 2 true false", t("{party.size} {lists.party.size} {list.party.size} {empty.empty} {party.empty}"))
        // On plain text, .size is its length: "Ash" gives 3, while a missing key gives 0 and
        // counts as empty.
        assertEquals("3 0 true", t("{player.name.size} {missing.size} {missing.empty}"))
        // A missing key becomes empty text, and braces holding a space are left as written.
        assertEquals("[] {a b} x", t("[{missing}] {a b} x"))
    }

    @Test
    fun `conditions compare numbers as numbers, else as text, with ~= a case-blind contains`() {
        assertTrue(c("state.count > 9"))
        // Both quoted values parse as numbers, so 10 > 9 holds even though the text "10" sorts
        // before "9".
        assertTrue(c("'10' > '9'"))
        assertTrue(c("placeholder.player.name == 'Ash'"))
        assertTrue(c("input.query ~= 'PIK'"))
        assertFalse(c("state.count ~= 1"))
        assertTrue(c("state.open == true"))
        // "and" works as a word form of &&.
        assertTrue(c("level >= 9 && level <= 9 and level != 8"))
    }

    @Test
    fun `logic has not, and, or and parentheses, missing parts are false and a blank condition true`() {
        assertTrue(c(null))
        assertTrue(c("  "))
        assertTrue(c("!state.missing"))
        assertTrue(c("not (state.open && state.missing) or false"))
        assertFalse(c("state.open && (state.missing || false)"))
        // A dangling && with no right side makes the condition false rather than failing.
        assertFalse(c("state.open &&"))
        assertTrue(c("party.not_empty && empty.empty && party.size == 2"))
        // The texts '0', 'false' and 'null' each count as false.
        assertFalse(c("'0'") || c("'false'") || c("'null'"))
    }

    @Test
    fun `command inputs keep only plain characters and are cut to length`() {
        // The slash, @, newline, semicolon and $ are all dropped, which leaves "op Steve give".
        assertEquals("op Steve give", DatapackExpr.sanitizeInputForCommand("/op @Steve\n; give\$"))
        // 60 characters are cut to the first 48.
        assertEquals("a".repeat(48), DatapackExpr.sanitizeInputForCommand("a".repeat(60)))
    }
}
