/*
 * Renders a small node tree into the GL window, then reads the screenshot back to check pixels and
 * text widths. layout measures the root at the viewport's scale and then arranges it at the fixed
 * screen rectangle. The render test opens a display frame and begins the canvas. It renders the
 * tree and draws one line per font weight, ends the canvas in finally, and asks for a screenshot
 * before the frame ends. Pixel reads convert DP to physical coordinates through the same viewport.
 */
package com.selvomex.cobblemon_smartphone.client.ui.hd

import com.selvomex.cobblemon_smartphone.TestGame
import com.selvomex.cobblemon_smartphone.theme.SmartphoneThemeColors
import java.nio.file.Path
import javax.imageio.ImageIO
import net.minecraft.client.gui.GuiGraphics
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import standin.Display
import standin.Host

/** The toolkit driven as HdPhoneScreen drives it: build, measure and arrange, render. */
class HdToolkitTest {
    companion object {
        @JvmStatic
        @BeforeAll
        fun boot() {
            TestGame.start()
        }
    }

    /**
     * One store shared by the built tree and the render context.
     */
    private val store = HdStateStore()
    /**
     * The bottom edge works out to 48 + 340 = 388 DP, and the background probe below reads pixels
     * just above it.
     */
    private val screen = HdBounds(40f, 48f, 342f, 340f)

    @BeforeEach
    fun hdStyle() {
        HdTextLayout.activeStyle = HdUiStyle.HD
    }

    private fun layout(root: HdNode, scale: Float = 1f) {
        root.measure(HdMeasureContext(scale), screen.width, screen.height)
        root.arrange(screen.x, screen.y, screen.width, screen.height)
    }

    @Test
    fun `a node tree draws into the GL window and text is as wide as measured`() {
        val mc = Host.client()
        val window = mc.window
        val viewport = HdViewport.compute(window.width, window.height, window.guiScale, 422f, 414f)
        val root = hdColumn(store, gap = 8f, padding = HdPadding.all(10f)) { b ->
            b.appHeader("Toolkit", subtitle = "HD canvas", icon = HdIconAtlas.Icon.SETTINGS)
            b.card { c ->
                c.text("The quick brown fox jumps over the lazy dog, twice over to wrap.", wrap = true)
                c.row(gap = 6f, align = HdAlign.CENTER) { r ->
                    r.button("Primary")
                    r.badge("Badge", icon = HdIconAtlas.Icon.STAR)
                }
            }
        }
        // An opaque fill, so the probed corner pixel has exactly the RGB 0x20304A.
        root.background = HdBackground(HdColorSpec.Fixed(0xFF20304A.toInt()))
        layout(root, viewport.scale)

        val graphics = GuiGraphics(mc)
        val canvas = HdCanvas(viewport, HdUiStyle.HD)
        val file = Path.of("target", "hd-toolkit.png")
        Display.beginFrame(window)
        canvas.begin(graphics)
        try {
            root.render(HdRenderContext(canvas, graphics, SmartphoneThemeColors.DEFAULT, store, -1f, -1f))
            for (weight in HdTextLayout.Weight.entries) {
                val s = "Width of ${weight.name} glyphs, émigré 123"
                // canvas.text returns the width it drew. That width must equal measureWidthDp
                // within 1e-3 for every weight, accented letters and digits included.
                val drawn = canvas.text(s, 50f, 340f + weight.ordinal * 14f, 9.5f, -1, weight)
                assertEquals(HdTextLayout.measureWidthDp(s, 9.5f, weight, viewport.scale), drawn, 1e-3f)
            }
        } finally {
            // Runs even when an assertion fails mid-frame, so the canvas is always ended.
            canvas.end()
        }
        // Asked for before endFrame, so that this frame is the one written to the file.
        Display.screenshotNextFrame(file)
        Display.endFrame(window)

        val image = ImageIO.read(file.toFile())
        // Masks off the alpha byte, so only RGB is compared.
        val px = { dpX: Float, dpY: Float -> image.getRGB(viewport.toPhysX(dpX).toInt(), viewport.toPhysY(dpY).toInt()) and 0xFFFFFF }
        // The probe sits 3 DP inside the screen's bottom-left corner, below and beside the header
        // and the card.
        assertEquals(0x20304A, px(screen.x + 3f, screen.bottom - 3f), "the root background fills the screen rect")
        // The card is the root's second child, after the app header.
        val card = root.children[1]
        // A row 16 DP below the card's top must cross more than three colours, the card surface
        // plus glyph pixels.
        val colors = (card.bounds.x.toInt()..card.bounds.right.toInt()).map { x -> px(x.toFloat(), card.bounds.y + 16f) }.toSet()
        assertTrue(colors.size > 3, "a line of text draws glyph pixels over the card surface: $colors")
    }
}
