package com.selvomex.cobblemon_smartphone.client.ui.hd

import java.awt.BasicStroke
import java.awt.Color
import java.awt.RenderingHints
import java.awt.geom.RoundRectangle2D
import java.awt.image.BufferedImage
import kotlin.math.floor
import kotlin.math.roundToInt
import net.minecraft.client.renderer.texture.DynamicTexture
import org.lwjgl.opengl.GL11
import org.lwjgl.opengl.GL12

/**
 * The HD canvas's icons: alpha masks tinted with the draw colour and drawn through [HdBatch] as the
 * font glyphs are. The constant names are also the icon names datapack screens use.
 *
 * The mod ships no icon art, so every icon draws the same plain placeholder mask (a rounded square
 * outline): smooth for the HD style, with hard pixel edges for the PIXEL style.
 */
object HdIconAtlas {
    enum class Icon {
        BACK, BELL, CHECK, CHEVRON_DOWN, CHEVRON_RIGHT, CHEVRON_UP, CLOSE, COMPASS, EDIT, FEED, FILTER,
        FLAG, GLOBE, HEART, HEART_FILLED, IMAGE, INFO, LOCK, MESSAGE, MINUS, PHONE, PLUS, REFRESH,
        SEARCH, SEND, SETTINGS, SPARKLES, STAR, STAR_FILLED, SWORDS, TRADE, TRASH, USER, USERS, WARNING,
    }

    private const val MASK = 32
    private var smoothMask: DynamicTexture? = null
    private var pixelMask: DynamicTexture? = null

    /** Draws [icon] as a [physSize] square at ([physX], [physY]), in physical pixels. */
    fun drawIcon(icon: Icon, physX: Float, physY: Float, physSize: Float, color: Int, pixelStyle: Boolean) {
        // A fully transparent colour draws nothing.
        if ((color ushr 24) == 0) return
        // Each style's mask is baked on first use and reused after.
        val mask = (if (pixelStyle) pixelMask else smoothMask) ?: bakeMask(pixelStyle).also {
            if (pixelStyle) pixelMask = it else smoothMask = it
        }
        // The pixel style snaps to whole pixels, so its nearest-filtered mask keeps square edges.
        val x = if (pixelStyle) floor(physX) else physX
        val y = if (pixelStyle) floor(physY) else physY
        // The size is rounded too, so the quad covers whole pixels.
        val size = if (pixelStyle) physSize.roundToInt().toFloat() else physSize
        HdBatch.pushQuad(
            physX = x, physY = y, physW = size, physH = size,
            mode = HdBatch.MODE_ALPHA_ATLAS,
            colorTop = color,
            textureId = mask.id,
        )
    }

    private fun bakeMask(pixelStyle: Boolean): DynamicTexture {
        val img = BufferedImage(MASK, MASK, BufferedImage.TYPE_INT_ARGB)
        val g = img.createGraphics()
        try {
            // With antialiasing off the coverage is all or nothing, giving the pixel style its
            // hard edges.
            val aa = if (pixelStyle) RenderingHints.VALUE_ANTIALIAS_OFF else RenderingHints.VALUE_ANTIALIAS_ON
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, aa)
            g.color = Color.WHITE
            // On the 32 px mask: a 3.2 px stroke around a 19.2 px square at 6.4 px, with 6.4 px
            // corner arcs.
            g.stroke = BasicStroke(MASK * 0.1f)
            g.draw(RoundRectangle2D.Float(MASK * 0.2f, MASK * 0.2f, MASK * 0.6f, MASK * 0.6f, MASK * 0.2f, MASK * 0.2f))
        } finally {
            g.dispose()
        }
        val texture = DynamicTexture(MASK, MASK, false)
        val pixels = texture.pixels!!
        for (py in 0 until MASK) {
            for (px in 0 until MASK) {
                // White with the mask's coverage as alpha; the quad colour tints it.
                pixels.setPixelRGBA(px, py, (img.getRGB(px, py) and 0xFF000000.toInt()) or 0x00FFFFFF)
            }
        }
        texture.upload()
        // Linear filtering only for the smooth mask; the pixel mask samples nearest, with no
        // mipmaps for either.
        texture.setFilter(!pixelStyle, false)
        // These set the texture that upload left bound; clamping keeps edge samples from wrapping
        // to the far side.
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE)
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE)
        return texture
    }
}
