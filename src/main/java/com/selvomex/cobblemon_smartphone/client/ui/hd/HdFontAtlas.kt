package com.selvomex.cobblemon_smartphone.client.ui.hd

import java.awt.Color
import java.awt.RenderingHints
import java.awt.image.BufferedImage
import kotlin.math.ceil
import net.minecraft.client.renderer.texture.DynamicTexture
import org.lwjgl.opengl.GL11
import org.lwjgl.opengl.GL12

/**
 * CPU-rasterized Java2D glyph atlas. Each (weight, pixel size, fontId)
 * tuple owns one dynamic texture page; glyphs are baked on demand
 * and drawn through [HdBatch].
 *
 * Page cache is LRU-bounded; evicted pages release their textures.
 */
object HdFontAtlas {
    private const val MAX_CACHED_PAGES = 12

    /**
     * Access order is on, so every getPage hit marks a page as recent and eviction drops the least
     * recently used one.
     */
    private val pages = object : LinkedHashMap<PageKey, FontPage>(16, 0.75f, true) {
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<PageKey, FontPage>): Boolean {
            // An evicted page closes its texture, so a FontPage from an earlier getPage must not
            // be kept and drawn with after more pages are made.
            return if (size > MAX_CACHED_PAGES) {
                eldest.value.close()
                true
            } else {
                false
            }
        }
    }

    data class GlyphEntry(
        val u0: Float, val v0: Float, val u1: Float, val v1: Float,
        /** Offset from the pen on the baseline to the glyph bitmap's top-left, in physical px. */
        val drawOffsetX: Float, val drawOffsetY: Float,
        /** Glyph bitmap pixel size, padding included. */
        val widthPx: Int, val heightPx: Int,
        /** Horizontal advance to the next pen position, physical px. */
        val advancePx: Float
    )

    private data class PageKey(val fontId: String, val weight: HdTextLayout.Weight, val pixelSize: Int)

    fun getPage(weight: HdTextLayout.Weight, pixelSize: Int, fontId: String = "default"): FontPage {
        /**
         * Sizes are clamped to 8..128, so requests for 4 and 8 share the same page.
         */
        val clamped = pixelSize.coerceIn(8, 128)
        return pages.getOrPut(PageKey(fontId, weight, clamped)) {
            FontPage(fontId, weight, clamped)
        }
    }

    class FontPage(
        val fontId: String,
        val weight: HdTextLayout.Weight,
        val pixelSize: Int
    ) {
        /**
         * Sizes up to 34 px get a 512 px page and larger sizes a 1024 px page, so big glyphs still
         * fit.
         */
        val atlasSize: Int = if (pixelSize <= 34) 512 else 1024
        val texture: DynamicTexture = DynamicTexture(atlasSize, atlasSize, false)
        val glyphs = HashMap<Int, GlyphEntry>()

        private var cursorX = GLYPH_PAD
        private var cursorY = GLYPH_PAD
        private var rowHeight = 0
        private var dirty = false

        /** Ascent of the page font, added to a line top to get the baseline. */
        val lineAscentPx: Float
        /** ceil(ascent + descent + leading) — the layout line height. */
        val lineHeightPx: Float

        init {
            val fm = HdTextLayout.metrics(weight, pixelSize, fontId)
            lineAscentPx = fm.ascent
            lineHeightPx = ceil(fm.ascent + fm.descent + fm.leading)
            // Clear the atlas to fully transparent.
            val pixels = texture.pixels
            if (pixels != null) {
                for (py in 0 until atlasSize) {
                    for (px in 0 until atlasSize) {
                        pixels.setPixelRGBA(px, py, 0)
                    }
                }
            }
            texture.setFilter(true, false) // linear, no mipmaps
            texture.bind()
            // Clamp so samples at the atlas border don't wrap to the opposite edge.
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE)
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE)
            // The printable ASCII range and 0xC0..0xFF are baked at construction, so common text
            // needs only this single upload.
            for (cp in 0x20..0x7E) bakeGlyph(cp)
            for (cp in 0xC0..0xFF) bakeGlyph(cp)
            uploadIfDirty()
        }

        /** Glyph entry, baking on miss. Flushes the batch before any mid-frame upload. */
        fun getOrBake(codePoint: Int): GlyphEntry {
            glyphs[codePoint]?.let { return it }
            // Pending quads may sample this texture, so they are drawn before the upload changes
            // it.
            HdBatch.flush()
            val entry = bakeGlyph(codePoint)
            uploadIfDirty()
            return entry
        }

        private fun bakeGlyph(codePoint: Int): GlyphEntry {
            glyphs[codePoint]?.let { return it }
            val font = HdTextLayout.fontForCodePoint(codePoint, weight, pixelSize, fontId)
            val str = String(Character.toChars(codePoint))
            val glyphVector = font.createGlyphVector(HdTextLayout.fontRenderContext, str)
            val advance = glyphVector.getGlyphMetrics(0).advanceX
            val bounds = glyphVector.getGlyphPixelBounds(0, HdTextLayout.fontRenderContext, 0f, 0f)
            val gw = bounds.width.coerceAtLeast(0)
            val gh = bounds.height.coerceAtLeast(0)
            // A glyph with no pixels gets an advance-only entry and is cached, so it is never
            // measured again.
            if (gw == 0 || gh == 0) {
                // Empty glyph (space): advance only. Never re-tries.
                val blank = GlyphEntry(0f, 0f, 0f, 0f, 0f, 0f, 0, 0, advance)
                glyphs[codePoint] = blank
                return blank
            }
            // The pad goes on both sides of the cell and one more pad lies between cells, so
            // linear filtering never blends a neighbour's pixels. Example: a 10x14 glyph takes a
            // 14x18 cell, and the cursor moves 16 px.
            val cellW = gw + GLYPH_PAD * 2
            val cellH = gh + GLYPH_PAD * 2
            if (cursorX + cellW + GLYPH_PAD > atlasSize) {
                cursorX = GLYPH_PAD
                // Moving to the next row starts it below the tallest cell of the row just
                // finished, plus one pad, so rows never overlap.
                cursorY += rowHeight + GLYPH_PAD
                rowHeight = 0
            }
            // Once the page is full no glyph is ever baked again: every later new code point is
            // stored with the '?' entry, or an advance-only entry if '?' was not baked.
            if (cursorY + cellH + GLYPH_PAD > atlasSize) {
                // Page full: reuse '?' (or an empty entry) for this code point.
                val fallback = glyphs['?'.code]
                    ?: GlyphEntry(0f, 0f, 0f, 0f, 0f, 0f, 0, 0, advance)
                glyphs[codePoint] = fallback
                return fallback
            }

            val img = BufferedImage(cellW, cellH, BufferedImage.TYPE_INT_ARGB)
            val g = img.createGraphics()
            try {
                g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
                g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON)
                g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON)
                g.color = Color.WHITE
                g.font = font
                // Place the vector so its pixel bounds start at the cell's pad origin.
                g.drawGlyphVector(glyphVector, (GLYPH_PAD - bounds.x).toFloat(), (GLYPH_PAD - bounds.y).toFloat())
            } finally {
                g.dispose()
            }
            // With no CPU pixel buffer the entry is returned without caching and the cursor does
            // not move, so the code point is baked again on its next lookup.
            val pixels = texture.pixels ?: return GlyphEntry(0f, 0f, 0f, 0f, 0f, 0f, 0, 0, advance)
            for (py in 0 until cellH) {
                for (px in 0 until cellW) {
                    val argb = img.getRGB(px, py)
                    // Only the alpha channel of the white glyph raster is kept. It becomes the
                    // texel alpha, and the tint comes from the quad colour.
                    val coverage = (argb ushr 24) and 0xFF
                    // Store white + coverage; straight-alpha atlas.
                    pixels.setPixelRGBA(cursorX + px, cursorY + py, (coverage shl 24) or 0x00FFFFFF)
                }
            }

            val entry = GlyphEntry(
                u0 = cursorX.toFloat() / atlasSize,
                v0 = cursorY.toFloat() / atlasSize,
                u1 = (cursorX + cellW).toFloat() / atlasSize,
                v1 = (cursorY + cellH).toFloat() / atlasSize,
                drawOffsetX = (bounds.x - GLYPH_PAD).toFloat(),
                drawOffsetY = (bounds.y - GLYPH_PAD).toFloat(),
                widthPx = cellW,
                heightPx = cellH,
                advancePx = advance
            )
            glyphs[codePoint] = entry
            cursorX += cellW + GLYPH_PAD
            if (cellH > rowHeight) rowHeight = cellH
            dirty = true
            return entry
        }

        private fun uploadIfDirty() {
            if (!dirty) return
            texture.upload()
            // Filter and wrap are set again after each upload, so the linear filter and edge clamp
            // always apply.
            texture.setFilter(true, false)
            texture.bind()
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE)
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE)
            dirty = false
        }

        fun close() {
            // Releases the page's texture.
            texture.close()
        }
    }

    /**
     * Draw [text] with its line top at ([physX], [physY]) physical
     * (the layout ascent offset is applied here).
     * Returns the total horizontal advance.
     */
    fun drawText(
        text: String,
        physX: Float,
        physY: Float,
        weight: HdTextLayout.Weight,
        pixelSize: Int,
        colorArgb: Int,
        fontId: String = "default"
    ): Float {
        // Empty text and fully transparent colour draw nothing and report zero advance.
        if (text.isEmpty() || (colorArgb ushr 24) == 0) return 0f
        val page = getPage(weight, pixelSize, fontId)
        val textureId = page.texture.id
        var penX = physX
        // Glyph offsets are measured from the baseline, so the pen starts one ascent below the
        // line top.
        val penY = physY + page.lineAscentPx
        var i = 0
        while (i < text.length) {
            val cp = text.codePointAt(i)
            val g = page.getOrBake(cp)
            if (g.widthPx > 0 && g.heightPx > 0) {
                HdBatch.pushQuad(
                    physX = penX + g.drawOffsetX,
                    physY = penY + g.drawOffsetY,
                    physW = g.widthPx.toFloat(),
                    physH = g.heightPx.toFloat(),
                    u0 = g.u0, v0 = g.v0, u1 = g.u1, v1 = g.v1,
                    mode = HdBatch.MODE_ALPHA_ATLAS,
                    colorTop = colorArgb,
                    textureId = textureId
                )
            }
            penX += g.advancePx
            // Supplementary code points take two chars, so the index moves by the code point's
            // char count.
            i += Character.charCount(cp)
        }
        return penX - physX
    }

    fun clear() {
        // Each page's texture is closed before the map is emptied.
        pages.values.forEach(FontPage::close)
        pages.clear()
    }

    private const val GLYPH_PAD = 2
}
