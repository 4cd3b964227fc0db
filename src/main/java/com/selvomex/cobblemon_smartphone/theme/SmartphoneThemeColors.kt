/*
 * Holds one smartphone UI theme as packed ARGB colour ints, with three preset instances and a
 * parser that turns hex strings into such ints. The getters at the end recompute on every access:
 * isDark measures the brightness of surface, and contentGold and the disabled-card backgrounds
 * pick either a stored colour or a fixed value from that result. The time colour is optional and
 * falls back to textSecondary. Instances are immutable, so variants come from named constructor
 * arguments or the data-class copy.
 */
package com.selvomex.cobblemon_smartphone.theme

/**
 * =====================================================================
 * SmartphoneThemeColors.kt — Data class de cores do tema
 * =====================================================================
 */

data class SmartphoneThemeColors(
    // Primárias
    val primary: Int          = 0xFF3A96B6.toInt(),
    val primaryHover: Int     = 0xFF4FB4D6.toInt(),
    val primaryBorder: Int    = 0xFF79B7C9.toInt(),

    // Superfícies / fundos
    val surface: Int          = 0xFFEFFDFF.toInt(),
    val surfaceAlt: Int       = 0xFFF2FBFD.toInt(),
    val surfaceHover: Int     = 0xFFD0E8F5.toInt(),
    val shadow: Int           = 0x35000000,

    // Header / base
    val headerNavy: Int       = 0xFF163A49.toInt(),
    val headerNavyLight: Int  = 0xFF24576A.toInt(),

    // Texto
    val textPrimary: Int      = 0xFFFFFFFF.toInt(),
    val textSecondary: Int    = 0xFFE6FFFF.toInt(),
    val textMuted: Int        = 0xFF8AA5AD.toInt(),
    val textDark: Int         = 0xFF1A1A2E.toInt(),
    val textDarkMuted: Int    = 0xFF555555.toInt(),

    // Acento (dourado)
    val gold: Int             = 0xFFFFD700.toInt(),

    // Perigo
    val danger: Int           = 0xFFFD0100.toInt(),

    // Sucesso
    val success: Int          = 0xFF3AAA55.toInt(),

    // Hora (opcional; sem valor usa textSecondary)
    val time: Int?            = null,

    // Bateria
    val batteryBorder: Int    = 0xFF5BD1DA.toInt(),
    val batteryEmpty: Int     = 0xFF1D4A59.toInt(),
    val batteryHigh: Int      = 0xFF22C55E.toInt(),
    val batteryMed: Int       = 0xFFEAB308.toInt(),
    val batteryLow: Int       = 0xFFEF4444.toInt(),
) {
    /**
     * Presets are built once with the class; any field a preset leaves out keeps the constructor
     * default, so DARK and ROTOM keep the default shadow and success colours.
     */
    companion object {

        // ── Presets ───────────────────────────────────────────────────

        /** Tema padrão */
        val DEFAULT = SmartphoneThemeColors()

        /** Tema escuro */
        val DARK = SmartphoneThemeColors(
            primary         = 0xFF5BD1DA.toInt(),
            primaryHover    = 0xFF7CE3EB.toInt(),
            primaryBorder   = 0xFF35454F.toInt(),
            surface         = 0xFF1C1C22.toInt(),
            surfaceAlt      = 0xFF22222A.toInt(),
            surfaceHover    = 0xFF2E2E38.toInt(),
            headerNavy      = 0xFF111114.toInt(),
            headerNavyLight = 0xFF1A1A20.toInt(),
            textPrimary     = 0xFFFFFFFF.toInt(),
            textSecondary   = 0xFFA0A0B0.toInt(),
            textMuted       = 0xFF686878.toInt(),
            textDark        = 0xFFF0F0F5.toInt(),
            textDarkMuted   = 0xFFA0A0B2.toInt(),
            gold            = 0xFFFFD700.toInt(),
            danger          = 0xFFFF4444.toInt(),
            time            = 0xFFA0A0B0.toInt(),
            batteryBorder   = 0xFF5BD1DA.toInt(),
            batteryEmpty    = 0xFF111114.toInt(),
            batteryHigh     = 0xFF48BB78.toInt(),
            batteryMed      = 0xFFE5B842.toInt(),
            batteryLow      = 0xFFE05252.toInt(),
        )

        /** Tema Rotom (vermelho / laranja quente) */
        val ROTOM = SmartphoneThemeColors(
            primary         = 0xFFEA580C.toInt(),
            primaryHover    = 0xFFF97316.toInt(),
            primaryBorder   = 0xFF9A3412.toInt(),
            surface         = 0xFF24140E.toInt(),
            surfaceAlt      = 0xFF2D1912.toInt(),
            surfaceHover    = 0xFF3B2218.toInt(),
            headerNavy      = 0xFF160B07.toInt(),
            headerNavyLight = 0xFF23120C.toInt(),
            textPrimary     = 0xFFFFFFFF.toInt(),
            textSecondary   = 0xFFFFAA00.toInt(),
            textMuted       = 0xFFA87E6F.toInt(),
            textDark        = 0xFFFED7AA.toInt(),
            textDarkMuted   = 0xFFC29E8E.toInt(),
            gold            = 0xFFFBBF24.toInt(),
            danger          = 0xFFEF4444.toInt(),
            time            = 0xFFFFAA00.toInt(),
            batteryBorder   = 0xFFF97316.toInt(),
            batteryEmpty    = 0xFF160B07.toInt(),
            batteryHigh     = 0xFF2EB85C.toInt(),
            batteryMed      = 0xFFFBBF24.toInt(),
            batteryLow      = 0xFFEF4444.toInt(),
        )

        // ── Parser de hex string (#RRGGBB ou #AARRGGBB) ──────────────

        fun parseHex(colorStr: String?): Int? {
            // Null, empty or whitespace-only input gives null instead of a colour.
            if (colorStr.isNullOrBlank()) return null
            // Any parse failure, such as a non-hex character, is caught and turned into null, so
            // callers only need to handle null.
            return try {
                // The leading # is optional; "3A96B6" and "#3A96B6" parse the same.
                val clean = colorStr.removePrefix("#")
                // Parsing into a Long keeps eight-digit values with a high alpha byte from
                // overflowing before the final conversion.
                val argb  = when (clean.length) {
                    // Six digits get a fully opaque alpha: "#3A96B6" becomes 0xFF000000 or
                    // 0x3A96B6 = 0xFF3A96B6. Any other length is parsed as written, so alpha comes
                    // from the string or is zero for short input.
                    6    -> 0xFF000000L or clean.toLong(16)
                    else -> clean.toLong(16)
                }
                // toInt keeps the low 32 bits, so 0xFF3A96B6L becomes the same negative Int the
                // presets hold.
                argb.toInt()
            } catch (_: Exception) { null }
        }
    }

    // ── Helpers calculados ────────────────────────────────────────────

    /** Cor da hora — usa textSecondary quando não definida */
    val timeColor: Int get() = time ?: textSecondary

    /** Detecta se a superfície é escura (para decidir versões de cores derivadas) */
    val isDark: Boolean get() {
        // The mask drops the alpha byte and any sign bits that shr copies in from a negative ARGB
        // int.
        val r = (surface shr 16) and 0xFF
        val g = (surface shr 8) and 0xFF
        val b = surface and 0xFF
        // Weighted luminance on a 0–255 scale. The default surface 0xFFEFFDFF gives 0.299*239 +
        // 0.587*253 + 0.114*255 ≈ 249, while DARK's 0xFF1C1C22 gives about 28.7.
        val lum = 0.299 * r + 0.587 * g + 0.114 * b
        // Below the midpoint of 128 counts as dark, so the DARK preset is dark, the default is
        // light, and alpha never affects the result.
        return lum < 128
    }

    /** Cor do conteúdo — dourado adaptado ao tema */
    val contentGold: Int get() = if (isDark) gold else 0xFFB8860B.toInt()

    /** Card desabilitado (cabeçalho) */
    val cardDisabledHeaderBg: Int get() = if (isDark) (headerNavy and 0x00FFFFFF) or 0x88000000.toInt() else 0xFF33474F.toInt()

    /** Card desabilitado (conteúdo) */
    val cardDisabledContentBg: Int get() = if (isDark) surfaceAlt else 0xFFB9C4C6.toInt()

    /** Card desabilitado (texto) */
    val cardDisabledText: Int get() = textDarkMuted

    /** Botão desabilitado (fundo) */
    val buttonDisabledBg: Int get() = surfaceAlt
}
