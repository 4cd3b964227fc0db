/*
 * Tests HdTextLayout's measuring, wrapping, truncation and social span parsing in the HD style at
 * scale 2. The width helper measures at a font size of 10 DP, the same size passed to every layout
 * call, so its widths compare directly with the limits the layout keeps.
 */
package com.selvomex.cobblemon_smartphone.client.ui.hd

import com.selvomex.cobblemon_smartphone.client.ui.hd.HdTextLayout.StyledSpan
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdTextLayout.StyledSpan.Kind
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdTextLayout.Weight
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

class HdTextLayoutTest {
    private val scale = 2f

    @BeforeEach
    fun hdStyle() {
        // activeStyle is global, so each test sets it again rather than depending on test order.
        HdTextLayout.activeStyle = HdUiStyle.HD
    }

    private fun width(s: String, weight: Weight = Weight.REGULAR) = HdTextLayout.measureWidthDp(s, 10f, weight, scale)

    @Test
    fun `wrapping keeps lines within the width, breaks at each newline and splits a word too wide`() {
        val text = "the quick brown fox jumps over the lazy dog\n\nsecond paragraph"
        // The limit is exactly the width of the first four words, and no wrapped line may exceed
        // it.
        val max = width("the quick brown fox")
        val lines = HdTextLayout.wrapPlainText(text, max, 10f, Weight.REGULAR, scale)
        assertTrue(lines.size > 4, "$lines")
        assertTrue(lines.all { width(it) <= max }, "$lines")
        // The blank line produced by the double newline must directly follow a line that ends with
        // dog.
        assertEquals("dog", lines[lines.indexOf("") - 1].substringAfterLast(' '), "the newline ends the line: $lines")
        assertEquals("second paragraph", lines.last())
        // No word is lost, duplicated or reordered: the words of the text equal the words of the
        // lines, in the same order.
        assertEquals(text.split('\n', ' ').filter { it.isNotEmpty() }, lines.flatMap { it.split(' ') }.filter { it.isNotEmpty() })

        // A single 26-letter word, given the width of 7 letters, must split into at least 3 pieces
        // that join back into the same word.
        val pieces = HdTextLayout.wrapPlainText("abcdefghijklmnopqrstuvwxyz", width("abcdefg"), 10f, Weight.REGULAR, scale)
        assertTrue(pieces.size >= 3 && pieces.all { width(it) <= width("abcdefg") }, "$pieces")
        assertEquals("abcdefghijklmnopqrstuvwxyz", pieces.joinToString(""))
    }

    @Test
    fun `truncation keeps text that fits and ellipsizes text that does not`() {
        val text = "Professor Oak's laboratory"
        // A limit equal to the text's own width keeps the text whole.
        assertEquals(text, HdTextLayout.truncateDp(text, width(text), 10f, Weight.REGULAR, scale))
        val max = width("Professor Oak")
        val cut = HdTextLayout.truncateDp(text, max, 10f, Weight.REGULAR, scale)
        // A length above 5 makes sure more than the ellipsis survives, and the kept part must be a
        // prefix of the text.
        assertTrue(cut.endsWith("…") && text.startsWith(cut.removeSuffix("…")) && cut.length > 5, cut)
        assertTrue(width(cut) <= max)
        // At 1 DP not even the ellipsis fits, so the result is empty.
        assertEquals("", HdTextLayout.truncateDp(text, 1f, 10f, Weight.REGULAR, scale))
    }

    @Test
    fun `social text splits mentions and hashtags and measures them bold`() {
        // The @ inside mail@home and the lone trailing # with no word after it both stay in the
        // plain span.
        assertEquals(
            listOf(
                StyledSpan("hi "), StyledSpan("@Ash", Kind.MENTION), StyledSpan(", see "),
                StyledSpan("#pokemon", Kind.HASHTAG), StyledSpan(" or mail@home #"),
            ),
            HdTextLayout.parseSocialSpans("hi @Ash, see #pokemon or mail@home #"),
        )
        // At 500 DP only the newline breaks the line.
        val lines = HdTextLayout.wrapSocialText("hi @Ash\nsee #pokemon", 500f, 10f, scale, "default")
        assertEquals(listOf(listOf(StyledSpan("hi "), StyledSpan("@Ash", Kind.MENTION)), listOf(StyledSpan("see "), StyledSpan("#pokemon", Kind.HASHTAG))), lines.map { it.spans })
        // A line's width is the sum of its spans: the plain span is measured at regular weight and
        // the hashtag at bold.
        assertEquals(width("see ") + width("#pokemon", Weight.BOLD), lines[1].widthDp, 1e-3f)
        assertTrue(width("#pokemon", Weight.BOLD) > width("#pokemon"))
    }
}
