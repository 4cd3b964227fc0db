/*
 * Draws smartphone app icons in one of two ways. render first asks resolveBuiltInGlyph whether the
 * icon's default texture maps to a built-in glyph. If it does not, the theme's own icon texture is
 * drawn as is. If it does, four layers are stacked: body, sheen, border and glyph. Each layer is
 * tinted by a palette that computePalette builds from the theme colors and the hover state. mixRgb
 * and withAlpha do the packed-color arithmetic, and blitTinted turns an ARGB int into the float
 * channels that blitk takes.
 */
package com.selvomex.cobblemon_smartphone.theme

import com.cobblemon.mod.common.api.gui.blitk
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.resources.ResourceLocation
import kotlin.math.roundToInt

/**
 * Renderiza ícones de app do SmartPhone no **Style B**.
 *
 * Paletas derivadas das cores do tema (`headerNavy`, `primary`, `primaryHover`, `textSecondary`)
 * com escala de alpha.
 */
object SmartphoneAppIconRenderer {
    /**
     * These layer textures sit under every built-in glyph, and all of their color comes from the
     * palette tints applied in render.
     */
    val SQUIRCLE_BODY = ResourceLocation.fromNamespaceAndPath("cobblemon_smartphone", "textures/gui/buttons/base/squircle_body.png")
    val SQUIRCLE_SHEEN = ResourceLocation.fromNamespaceAndPath("cobblemon_smartphone", "textures/gui/buttons/base/squircle_sheen.png")
    val SQUIRCLE_BORDER = ResourceLocation.fromNamespaceAndPath("cobblemon_smartphone", "textures/gui/buttons/base/squircle_border.png")

    /**
     * Icon file stems that have a matching glyph under textures/gui/buttons/glyphs. If a default
     * texture's stem is not in this set, the theme texture is drawn instead.
     */
    val BUILTIN_GLYPH_STEMS =
        setOf(
            "ae2",
            "app_store",
            "calculator",
            "calendar",
            "cloud",
            "cobbledollars",
            "crafting",
            "fishnav",
            "gps",
            "heal",
            "notes",
            "patchouli",
            "pc",
            "pokedex",
            "pokeinfo",
            "pokenav",
            "refinedstorage",
            "rotom",
            "social",
            "structure_compass",
            "toms_storage",
            "trainer",
            "waystone",
            "wireless",
        )

    /** Paleta ARGB para uma variante de ícone. */
    data class StyleBPalette(
        val bodyArgb: Int,
        val sheenArgb: Int,
        val borderArgb: Int,
        val glyphArgb: Int,
    )

    /**
     * Every alpha is multiplied by alphaScale, then rounded and clamped to 0..255, so a scale
     * above 1 saturates. For example, the unhovered body alpha at scale 0.5 is 188 * 0.5 = 94.
     * render always uses the default scale of 1.
     */
    fun computePalette(
        colors: SmartphoneThemeColors,
        hovered: Boolean,
        alphaScale: Float = 1f,
    ): StyleBPalette {
        val navy = colors.headerNavy
        val blue = colors.primary
        val blueHover = colors.primaryHover
        val lavender = colors.textSecondary

        val bodyRgb =
            if (hovered) {
                // Hovering moves the body 28% of the way from navy toward primary instead of 14%,
                // so the hovered icon is a lighter blue.
                mixRgb(navy, blue, 0.28f)
            } else {
                mixRgb(navy, blue, 0.14f)
            }
        val bodyAlpha = (if (hovered) 212 else 188).times(alphaScale).roundToInt().coerceIn(0, 255)

        val sheenAlpha = (if (hovered) 255 else 185).times(alphaScale).roundToInt().coerceIn(0, 255)

        val borderRgb =
            if (hovered) {
                // The hovered border is primaryHover taken halfway to white. A channel of 0x40
                // becomes 64 + (255 - 64) * 0.5 = 159.5, which rounds to 160.
                mixRgb(blueHover, 0xFFFFFF, 0.50f)
            } else {
                mixRgb(navy, blue, 0.55f)
            }
        val borderAlpha = (238 * alphaScale).roundToInt().coerceIn(0, 255)

        val glyphRgb =
            if (hovered) {
                0xFFFFFF
            } else {
                mixRgb(lavender, 0xFFFFFF, 0.35f)
            }
        val glyphAlpha = (255 * alphaScale).roundToInt().coerceIn(0, 255)

        return StyleBPalette(
            bodyArgb = withAlpha(bodyRgb, bodyAlpha),
            sheenArgb = withAlpha(0xFFFFFF, sheenAlpha),
            borderArgb = withAlpha(borderRgb, borderAlpha),
            glyphArgb = withAlpha(glyphRgb, glyphAlpha),
        )
    }

    /** `null` = sem glifo embutido; usar a textura do tema. */
    fun resolveBuiltInGlyph(
        theme: SmartphoneTheme,
        actionId: String?,
        defaultTexture: ResourceLocation,
        hovered: Boolean = false,
    ): ResourceLocation? {
        // A theme override for this action always wins. Returning null makes render draw the
        // themed texture instead of the composed icon. The hovered case checks the hover override.
        if (actionId != null) {
            val hasOverride =
                if (hovered) {
                    theme.hasCustomAppHoverIcon(actionId, defaultTexture)
                } else {
                    theme.hasCustomAppIcon(actionId, defaultTexture)
                }
            if (hasOverride) return null
        }
        if (defaultTexture.namespace != "cobblemon_smartphone") return null
        val prefix = "textures/gui/buttons/"
        // Only PNG files placed directly under textures/gui/buttons in this mod's namespace can
        // have a glyph. Files in subfolders are rejected two lines below.
        if (!defaultTexture.path.startsWith(prefix) || !defaultTexture.path.endsWith(".png")) return null
        val fileName = defaultTexture.path.removePrefix(prefix)
        if (fileName.contains('/')) return null
        // Removing the "_hover" suffix lets both textures share one glyph, so
        // "calculator_hover.png" and "calculator.png" both give the stem "calculator".
        val stem = fileName.removeSuffix(".png").removeSuffix("_hover")
        if (stem !in BUILTIN_GLYPH_STEMS) return null
        return ResourceLocation.fromNamespaceAndPath(
            "cobblemon_smartphone",
            "textures/gui/buttons/glyphs/$stem.png",
        )
    }

    fun render(
        guiGraphics: GuiGraphics,
        theme: SmartphoneTheme,
        actionId: String,
        defaultTexture: ResourceLocation,
        defaultHoverTexture: ResourceLocation,
        x: Int,
        y: Int,
        width: Int,
        height: Int,
        hovered: Boolean,
    ) {
        val matrices = guiGraphics.pose()
        // The texture that matches the hover state is tested, so a hover texture outside the glyph
        // rules falls back even when the normal texture would not.
        val glyph = resolveBuiltInGlyph(theme, actionId, if (hovered) defaultHoverTexture else defaultTexture, hovered)
        if (glyph == null) {
            val texture =
                if (hovered) {
                    theme.getAppHoverIcon(actionId, defaultHoverTexture)
                } else {
                    theme.getAppIcon(actionId, defaultTexture)
                }
            blitk(
                matrixStack = matrices,
                texture = texture,
                x = x,
                y = y,
                height = height,
                width = width,
            )
            return
        }

        val palette = computePalette(theme.colors, hovered)

        // Each layer is drawn over the one before it. The glyph goes last so it stays on top of
        // the body, sheen and border.
        blitTinted(guiGraphics, SQUIRCLE_BODY, x, y, width, height, palette.bodyArgb)
        blitTinted(guiGraphics, SQUIRCLE_SHEEN, x, y, width, height, palette.sheenArgb)
        blitTinted(guiGraphics, SQUIRCLE_BORDER, x, y, width, height, palette.borderArgb)
        blitTinted(guiGraphics, glyph, x, y, width, height, palette.glyphArgb)
    }

    private fun blitTinted(
        guiGraphics: GuiGraphics,
        texture: ResourceLocation,
        x: Int,
        y: Int,
        width: Int,
        height: Int,
        argb: Int,
    ) {
        // Each 8-bit channel becomes a float from 0 to 1; an alpha byte of 188 gives about 0.737.
        val alpha = ((argb ushr 24) and 0xFF) / 255f
        val red = ((argb ushr 16) and 0xFF) / 255f
        val green = ((argb ushr 8) and 0xFF) / 255f
        val blue = (argb and 0xFF) / 255f
        val matrices = guiGraphics.pose()
        blitk(
            matrixStack = matrices,
            texture = texture,
            x = x,
            y = y,
            height = height,
            width = width,
            red = red,
            green = green,
            blue = blue,
            alpha = alpha,
        )
    }

    internal fun mixRgb(
        c1: Int,
        c2: Int,
        t: Float,
    ): Int {
        // Each RGB channel is interpolated linearly. Clamping t keeps the result between the two
        // colors, and any alpha bits in the inputs are dropped. For example, mixRgb(0x000000,
        // 0xFFFFFF, 0.35f) gives each channel 255 * 0.35 = 89.25, which rounds to 89.
        val tt = t.coerceIn(0f, 1f)
        val r1 = (c1 ushr 16) and 0xFF
        val g1 = (c1 ushr 8) and 0xFF
        val b1 = c1 and 0xFF
        val r2 = (c2 ushr 16) and 0xFF
        val g2 = (c2 ushr 8) and 0xFF
        val b2 = c2 and 0xFF
        val r = (r1 + (r2 - r1) * tt).roundToInt().coerceIn(0, 255)
        val g = (g1 + (g2 - g1) * tt).roundToInt().coerceIn(0, 255)
        val b = (b1 + (b2 - b1) * tt).roundToInt().coerceIn(0, 255)
        return (r shl 16) or (g shl 8) or b
    }

    /**
     * Masking rgb to 24 bits replaces any alpha it already carried with the given value.
     */
    private fun withAlpha(rgb: Int, alpha: Int): Int =
        ((alpha and 0xFF) shl 24) or (rgb and 0xFFFFFF)
}
