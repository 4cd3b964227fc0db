package com.selvomex.cobblemon_smartphone.client.ui.hd

import java.awt.Font
import java.awt.GraphicsEnvironment
import java.awt.RenderingHints
import java.awt.font.FontRenderContext
import java.awt.font.LineMetrics
import java.awt.font.TextAttribute
import java.awt.geom.AffineTransform
import kotlin.math.ceil
import kotlin.math.roundToInt
import net.minecraft.client.Minecraft
import net.minecraft.server.packs.resources.ResourceManager

/**
 * Text metrics, line breaking and fonts of the HD canvas: the one measuring path of the nodes, and
 * the font source [HdFontAtlas] bakes its glyphs from. Sizes are in DP; `scale` is the viewport's
 * physical pixels per DP.
 *
 * HD style measures the advances the atlas draws with: per code point, with the same font, at the
 * same clamped pixel size, so a measured width is the width drawn. PIXEL style measures the game's
 * font at the scale [HdCanvas.text] draws it. The mod ships no font files: every font id draws with
 * the system's sans-serif faces.
 */
object HdTextLayout {
    enum class Weight { REGULAR, MEDIUM, BOLD }

    data class StyledSpan(val text: String, val kind: Kind = Kind.PLAIN) {
        enum class Kind { PLAIN, MENTION, HASHTAG }
    }

    data class WrappedLine(val spans: List<StyledSpan>, val widthDp: Float)

    /** The style the current frame or click is laid out in; screens set it before measuring. */
    var activeStyle: HdUiStyle = HdUiStyle.PIXEL

    /** Antialiased with fractional metrics, as the atlas rasterizes. */
    val fontRenderContext = FontRenderContext(
        AffineTransform(), RenderingHints.VALUE_TEXT_ANTIALIAS_ON, RenderingHints.VALUE_FRACTIONALMETRICS_ON,
    )

    private const val ELLIPSIS = "…"
    /** Game font pixels per DP of font size: a vanilla glyph is 8 pixels on its em. */
    private const val PIXEL_FONT_EM = 8f
    // The same rules the social network parses mentions and hashtags with.
    private val MENTION = Regex("(?<=^|\\s)@[a-zA-Z0-9_]{1,16}\\b")
    private val HASHTAG = Regex("(?<=^|\\s)#[a-zA-Z0-9_]{1,24}\\b")

    private var baseFonts: Map<Weight, Font>? = null
    private val sizedFonts = HashMap<Pair<Font, Int>, Font>()
    private val fallbackFonts = HashMap<Int, Font?>()
    /**
     * Cached per weight, pixel size and font id, since an advance depends on all three.
     */
    private val advances = HashMap<Triple<Weight, Int, String>, HashMap<Int, Float>>()

    /** Loads the faces once, before the first frame measures. */
    fun ensureResourcesLoaded(resourceManager: ResourceManager) {
        bases()
    }

    private fun bases(): Map<Weight, Font> = baseFonts ?: mapOf(
        Weight.REGULAR to Font(Font.SANS_SERIF, Font.PLAIN, 1),
        Weight.MEDIUM to Font(Font.SANS_SERIF, Font.PLAIN, 1).deriveFont(mapOf(TextAttribute.WEIGHT to TextAttribute.WEIGHT_MEDIUM)),
        Weight.BOLD to Font(Font.SANS_SERIF, Font.BOLD, 1),
    ).also { baseFonts = it }

    private fun sized(base: Font, pixelSize: Int): Font =
        sizedFonts.getOrPut(base to pixelSize) { base.deriveFont(pixelSize.toFloat()) }

    /** The atlas pixel size for text of [sizeDp]; the atlas keeps pages from 8 to 128 px. */
    fun resolvePixelSize(sizeDp: Float, scale: Float): Int = (sizeDp * scale).roundToInt().coerceIn(8, 128)

    /** DP per game-font pixel in PIXEL style, snapped so each font pixel is whole physical pixels. */
    fun pixelFontDpScale(sizeDp: Float, scale: Float): Float =
        (sizeDp * scale / PIXEL_FONT_EM).roundToInt().coerceAtLeast(1) / scale

    fun metrics(weight: Weight, pixelSize: Int, fontId: String): LineMetrics =
        sized(bases().getValue(weight), pixelSize).getLineMetrics("Ag", fontRenderContext)

    /** The face that draws [codePoint]: the weight's face, else the first installed face that can. */
    fun fontForCodePoint(codePoint: Int, weight: Weight, pixelSize: Int, fontId: String): Font {
        val primary = sized(bases().getValue(weight), pixelSize)
        if (primary.canDisplay(codePoint)) return primary
        val fallback = fallbackFonts.getOrPut(codePoint) {
            GraphicsEnvironment.getLocalGraphicsEnvironment().allFonts.firstOrNull { it.canDisplay(codePoint) }
        } ?: return primary
        // A fallback face keeps its own style apart from bold, so MEDIUM draws as regular there.
        val styled = if (weight == Weight.BOLD) fallback.deriveFont(Font.BOLD) else fallback
        return sized(styled, pixelSize)
    }

    /** The pen advance of [codePoint] in physical px, as [HdFontAtlas] bakes it. */
    private fun advancePx(codePoint: Int, weight: Weight, pixelSize: Int, fontId: String): Float =
        advances.getOrPut(Triple(weight, pixelSize, fontId)) { HashMap() }.getOrPut(codePoint) {
            fontForCodePoint(codePoint, weight, pixelSize, fontId)
                .createGlyphVector(fontRenderContext, String(Character.toChars(codePoint)))
                .getGlyphMetrics(0).advanceX
        }

    fun measureWidthDp(text: String, sizeDp: Float, weight: Weight, scale: Float, fontId: String = "default"): Float {
        if (text.isEmpty()) return 0f
        // The PIXEL style draws the game font, so weight and font id change nothing.
        if (activeStyle == HdUiStyle.PIXEL) return Minecraft.getInstance().font.width(text) * pixelFontDpScale(sizeDp, scale)
        val px = resolvePixelSize(sizeDp, scale)
        var w = 0f
        var i = 0
        while (i < text.length) {
            val cp = text.codePointAt(i)
            w += advancePx(cp, weight, px, fontId)
            i += Character.charCount(cp)
        }
        return w / scale
    }

    fun lineHeightDp(sizeDp: Float, weight: Weight, scale: Float, fontId: String = "default"): Float {
        if (activeStyle == HdUiStyle.PIXEL) return Minecraft.getInstance().font.lineHeight * pixelFontDpScale(sizeDp, scale)
        val m = metrics(weight, resolvePixelSize(sizeDp, scale), fontId)
        // Rounded up to whole pixels: 13.4 px at scale 2 becomes 14 px, which is 7 dp.
        return ceil(m.ascent + m.descent + m.leading) / scale
    }

    /**
     * [text] as it stands if it fits [maxWidthDp], else its longest start that fits with [ellipsis].
     * Half a physical pixel of slack absorbs the rounding of widths that went through layout.
     */
    fun truncateDp(
        text: String, maxWidthDp: Float, sizeDp: Float, weight: Weight, scale: Float,
        ellipsis: String = ELLIPSIS, fontId: String = "default",
    ): String {
        if (measureWidthDp(text, sizeDp, weight, scale, fontId) <= maxWidthDp + 0.5f / scale) return text
        val room = maxWidthDp - measureWidthDp(ellipsis, sizeDp, weight, scale, fontId)
        // Not even the ellipsis fits, so nothing is drawn.
        if (room < 0f) return ""
        val adv = advancesDp(text, sizeDp, scale, fontId) { weight }
        var w = 0f
        var end = 0
        // Steps by code point, so a surrogate pair's second char, whose advance is 0, is never a
        // cut point.
        while (end < text.length && w + adv[end] <= room) {
            w += adv[end]
            end += Character.charCount(text.codePointAt(end))
        }
        // Trailing spaces go, so the ellipsis never follows a gap.
        return text.substring(0, end).trimEnd() + ellipsis
    }

    /** Word-wrapped lines of [text]; each `\n` starts a new line, a word too wide is split. */
    fun wrapPlainText(text: String, maxWidthDp: Float, sizeDp: Float, weight: Weight, scale: Float, fontId: String = "default"): List<String> {
        if (text.isEmpty()) return emptyList()
        // Blank paragraphs are kept: an empty one wraps to a single empty line.
        return text.split('\n').flatMap { para ->
            val adv = advancesDp(para, sizeDp, scale, fontId) { weight }
            breakLines(para, adv, maxWidthDp).map { (s, e) -> para.substring(s, e) }
        }
    }

    /** As [wrapPlainText], with mentions and hashtags as bold spans of their own. */
    fun wrapSocialText(text: String, maxWidthDp: Float, sizeDp: Float, scale: Float, fontId: String): List<WrappedLine> {
        if (text.isEmpty()) return emptyList()
        return text.split('\n').flatMap { para ->
            val kinds = arrayOfNulls<StyledSpan.Kind>(para.length)
            for ((regex, kind) in listOf(MENTION to StyledSpan.Kind.MENTION, HASHTAG to StyledSpan.Kind.HASHTAG)) {
                regex.findAll(para).forEach { m -> for (i in m.range) kinds[i] = kind }
            }
            // Tagged chars are measured bold, as their spans draw.
            val adv = advancesDp(para, sizeDp, scale, fontId) { i -> if (kinds[i] == null) Weight.REGULAR else Weight.BOLD }
            breakLines(para, adv, maxWidthDp).map { (s, e) ->
                val spans = ArrayList<StyledSpan>()
                var i = s
                while (i < e) {
                    val kind = kinds[i]
                    var j = i
                    while (j < e && kinds[j] == kind) j++
                    spans += StyledSpan(para.substring(i, j), kind ?: StyledSpan.Kind.PLAIN)
                    i = j
                }
                // Each span is measured as it draws, so the line's width matches the drawn text.
                val width = spans.sumOf { span ->
                    val w = if (span.kind == StyledSpan.Kind.PLAIN) Weight.REGULAR else Weight.BOLD
                    measureWidthDp(span.text, sizeDp, w, scale, fontId).toDouble()
                }
                WrappedLine(spans, width.toFloat())
            }
        }
    }

    /** Splits [text] into plain, `@mention` and `#hashtag` spans. */
    fun parseSocialSpans(text: String): List<StyledSpan> {
        val tags = (MENTION.findAll(text).map { it to StyledSpan.Kind.MENTION } +
            HASHTAG.findAll(text).map { it to StyledSpan.Kind.HASHTAG }).sortedBy { it.first.range.first }
        val out = ArrayList<StyledSpan>()
        var at = 0
        for ((m, kind) in tags) {
            if (m.range.first > at) out += StyledSpan(text.substring(at, m.range.first))
            out += StyledSpan(m.value, kind)
            at = m.range.last + 1
        }
        // Text with no tags, or empty text, still gives one plain span.
        if (at < text.length || out.isEmpty()) out += StyledSpan(text.substring(at))
        return out
    }

    /** The advance of each char of [text] in DP (a surrogate pair's on its first char). */
    private fun advancesDp(text: String, sizeDp: Float, scale: Float, fontId: String, weightAt: (Int) -> Weight): FloatArray {
        val out = FloatArray(text.length)
        val pixel = activeStyle == HdUiStyle.PIXEL
        val px = resolvePixelSize(sizeDp, scale)
        var i = 0
        while (i < text.length) {
            val cp = text.codePointAt(i)
            val n = Character.charCount(cp)
            // In PIXEL style each char is measured through the game font at the pixel scale.
            out[i] = if (pixel) measureWidthDp(text.substring(i, i + n), sizeDp, weightAt(i), scale, fontId)
                else advancePx(cp, weightAt(i), px, fontId) / scale
            i += n
        }
        return out
    }

    /**
     * Greedy line breaks of one paragraph as (start, end) ranges: words go on a line while they fit,
     * the space a line breaks at is dropped, and a word wider than the line is cut between chars.
     */
    private fun breakLines(para: String, adv: FloatArray, maxW: Float): List<Pair<Int, Int>> {
        fun width(s: Int, e: Int): Float {
            var w = 0f
            for (i in s until e) w += adv[i]
            return w
        }
        val out = ArrayList<Pair<Int, Int>>()
        // ls is -1 while no line is open; le and lw are the open line's end and width.
        var ls = -1
        var le = 0
        var lw = 0f
        var ws = 0
        while (ws <= para.length) {
            // A word runs to the next space or the end; two spaces in a row give an empty word.
            val we = para.indexOf(' ', ws).let { if (it < 0) para.length else it }
            val ww = width(ws, we)
            // The spaces between the line's end and this word count only if the word joins the
            // line.
            val sw = if (ls >= 0) width(le, ws) else 0f
            if (ls >= 0 && lw + sw + ww <= maxW) {
                le = we
                lw += sw + ww
            } else if (ls >= 0 && ww == 0f) {
                out += ls to le
                ls = -1
            } else {
                if (ls >= 0) out += ls to le
                ls = ws
                lw = 0f
                var i = ws
                while (i < we) {
                    val n = Character.charCount(para.codePointAt(i))
                    // i > ls keeps at least one char per line, so a char wider than the line
                    // cannot loop forever.
                    if (lw + adv[i] > maxW && i > ls) {
                        out += ls to i
                        ls = i
                        lw = 0f
                    }
                    lw += adv[i]
                    i += n
                }
                le = we
            }
            // Skips the space; with ws == length the loop runs once more for the last word, empty
            // if the text ends with a space.
            ws = we + 1
        }
        if (ls >= 0) out += ls to le
        return out
    }
}
