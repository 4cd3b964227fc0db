package com.selvomex.cobblemon_smartphone.client.ui.hd

import com.selvomex.cobblemon_smartphone.theme.SmartphoneAppIconRenderer
import com.selvomex.cobblemon_smartphone.theme.SmartphoneTheme
import net.minecraft.resources.ResourceLocation

/**
 * Węzeł rysujący kafelek ikony aplikacji.
 *
 * Gdy [SmartphoneAppIconRenderer] zwraca wbudowany glif, kafelek składa się z czterech
 * warstw (korpus, połysk, obramowanie, glif) barwionych paletą motywu. W przeciwnym
 * razie rysowana jest pojedyncza tekstura ikony (nadpisana przez motyw lub domyślna).
 */
class AppIconNode(
    /** Motyw, z którego pobierane są nadpisania ikon. */
    var theme: SmartphoneTheme,
    /** Identyfikator akcji — używany do wyszukania nadpisanej ikony w motywie. */
    var actionId: String?,
    /** Domyślna tekstura ikony. */
    var defaultTexture: ResourceLocation,
    /** Rozmiar kafelka w DP. */
    var sizeDp: Float = 30f,
    /** Skala przezroczystości (1.0 = pełne krycie). */
    var alphaScale: Float = 1f,
) : HdNode() {

    /**
     * Padding is not included in the returned size, so the drawn tile shrinks by the padding.
     */
    override fun measureContent(ctx: HdMeasureContext, availContentW: Float, availContentH: Float): Pair<Float, Float> {
        // Stały rozmiar sizeDp × sizeDp.
        return sizeDp to sizeDp
    }

    override fun renderContent(rc: HdRenderContext) {
        val box = bounds.inset(padding)

        // The glyph is checked first; a texture override from the theme applies only when no
        // built-in glyph resolves.
        val glyph = SmartphoneAppIconRenderer.resolveBuiltInGlyph(theme, actionId, defaultTexture, false)
        if (glyph == null) {
            // Brak wbudowanego glifu: jedna tekstura z tintem alfa.
            val tex = actionId?.let { theme.getAppIcon(it, defaultTexture) } ?: defaultTexture
            // Clamping keeps out-of-range alphaScale values (negative or above 1) from carrying
            // into the colour bits. For example, 0.5 gives alpha 127.
            val safeAlpha = (255 * alphaScale).toInt().coerceIn(0, 255)
            // White RGB leaves the texture colours unchanged; only opacity is scaled.
            val tint = (safeAlpha shl 24) or 0x00FFFFFF
            rc.canvas.texture(
                rl = tex,
                x = box.x, y = box.y, w = box.width, h = box.height,
                color = tint,
                filter = HdCanvas.TextureFilter.NEAREST,
            )
            return
        }

        // alphaScale is passed into the palette, so every layer below is faded by the same amount.
        val palette = SmartphoneAppIconRenderer.computePalette(
            colors = rc.colors,
            hovered = false,
            alphaScale = alphaScale,
        )
        // Warstwa 1: korpus squircle.
        rc.canvas.texture(
            rl = SmartphoneAppIconRenderer.SQUIRCLE_BODY,
            x = box.x, y = box.y, w = box.width, h = box.height,
            color = palette.bodyArgb,
            filter = HdCanvas.TextureFilter.NEAREST,
        )
        // Warstwa 2: połysk.
        rc.canvas.texture(
            rl = SmartphoneAppIconRenderer.SQUIRCLE_SHEEN,
            x = box.x, y = box.y, w = box.width, h = box.height,
            color = palette.sheenArgb,
            filter = HdCanvas.TextureFilter.NEAREST,
        )
        // Warstwa 3: obramowanie.
        rc.canvas.texture(
            rl = SmartphoneAppIconRenderer.SQUIRCLE_BORDER,
            x = box.x, y = box.y, w = box.width, h = box.height,
            color = palette.borderArgb,
            filter = HdCanvas.TextureFilter.NEAREST,
        )
        // Warstwa 4: glif.
        rc.canvas.texture(
            rl = glyph,
            x = box.x, y = box.y, w = box.width, h = box.height,
            color = palette.glyphArgb,
            filter = HdCanvas.TextureFilter.NEAREST,
        )
    }
}
