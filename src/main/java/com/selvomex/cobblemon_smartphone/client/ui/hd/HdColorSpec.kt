package com.selvomex.cobblemon_smartphone.client.ui.hd

import com.selvomex.cobblemon_smartphone.theme.SmartphoneThemeColors

/**
 * HD-UI 色规范——支持三种形式：
 *  - 硬编码 ARGB（[Fixed]）
 *  - 命名 token（[Token]，运行时解析）
 *  - 带 alpha 后缀的 token（"token@0.4"，[Token] + 透明度）
 *
 * 解析规则：
 *  - `#XXXXXX` / `#XXXXXXXX` → 硬编码
 *  - `name` → token
 *  - `name@0.5` → token + 0.5 透明度
 *  - `@theme.name` / `@theme.name@0.5` → 同上，去掉 `@theme.` 前缀再走 token 解析
 *
 * token 取值来自 [SmartphoneThemeColors]。
 */
sealed interface HdColorSpec {

    /**
     * 解析为 ARGB。
     */
    fun resolve(colors: SmartphoneThemeColors): Int

    /** 硬编码 ARGB。 */
    data class Fixed(val argb: Int) : HdColorSpec {
        override fun resolve(colors: SmartphoneThemeColors): Int = argb
    }

    /** token 引用 + 透明度乘算。 */
    data class Token(val name: String, val alpha: Float = 1f) : HdColorSpec {
        override fun resolve(colors: SmartphoneThemeColors): Int {
            // 去 @theme. / theme. 前缀；未知 token 回退到 textDark
            val key = name.lowercase().removePrefix("@theme.").removePrefix("theme.")
            val base = when (key) {
                "surface" -> colors.surface
                "surface_alt" -> colors.surfaceAlt
                "surface_hover" -> colors.surfaceHover
                "primary" -> colors.primary
                "primary_hover" -> colors.primaryHover
                "primary_border" -> colors.primaryBorder
                "border" -> colors.primaryBorder
                "text_primary" -> colors.textPrimary
                "text_secondary" -> colors.textSecondary
                "text_muted" -> colors.textMuted
                "text_dark" -> colors.textDark
                "text_dark_muted" -> colors.textDarkMuted
                "header_navy" -> colors.headerNavy
                "header_navy_light" -> colors.headerNavyLight
                "header" -> colors.headerNavy
                "header_light" -> colors.headerNavyLight
                "time" -> colors.timeColor
                "gold" -> colors.gold
                "content_gold" -> colors.contentGold
                "success" -> colors.success
                "danger" -> colors.danger
                "transparent" -> 0
                "shadow" -> colors.shadow
                else -> colors.textDark
            }
            // Alpha at or near 1 returns the token colour unchanged, so a full-opacity token keeps
            // its own alpha byte exactly.
            return if (alpha >= 0.999f) base else HdColors.multiplyAlpha(base, alpha)
        }
    }

    companion object {
        val TRANSPARENT: HdColorSpec = Fixed(0)

        fun fixed(argb: Int): HdColorSpec = Fixed(argb)

        fun token(name: String, alpha: Float = 1f): HdColorSpec = Token(name, alpha)

        /**
         * 解析字符串形式：
         *  - `#hex` → Fixed（无法解析时返回 null）
         *  - `name[@alpha]` → Token
         *  - `@theme.name[@alpha]` → Token（前缀剥掉在 Token.resolve 内）
         *  - null / blank → null
         */
        fun parse(raw: String?): HdColorSpec? {
            if (raw.isNullOrBlank()) return null
            val trimmed = raw.trim()
            // 硬编码 #hex
            if (trimmed.startsWith("#")) {
                // A malformed hex returns null for the whole spec rather than falling through to
                // token parsing.
                val argb = SmartphoneThemeColors.parseHex(trimmed) ?: return null
                return Fixed(argb)
            }
            // 带 alpha 后缀
            val at = trimmed.lastIndexOf('@')
            // 注意：@theme. 前缀不算 alpha 分隔符——只有出现在 token 末端的 @ 才是 alpha
            // 即 "@theme.text_dark" 无 alpha；"@theme.text_dark@0.5" 有 alpha
            if (at > 0 && !trimmed.startsWith("@theme.")) {
                val tokenPart = trimmed.substring(0, at)
                // A non-numeric suffix keeps the whole string as the token name, e.g. "primary@x",
                // which then resolves to the textDark fallback.
                val alphaPart = trimmed.substring(at + 1).toFloatOrNull() ?: return Token(trimmed)
                return Token(tokenPart, alphaPart.coerceIn(0f, 1f))
            }
            // `@theme.name@alpha` 形式：在 @theme. 之后找 alpha 分隔符
            if (trimmed.startsWith("@theme.") && trimmed.indexOf('@', 1) > 0) {
                val secondAt = trimmed.indexOf('@', 1)
                val tokenPart = trimmed.substring(0, secondAt)
                val alphaPart = trimmed.substring(secondAt + 1).toFloatOrNull()
                    ?: return Token(trimmed)
                return Token(tokenPart, alphaPart.coerceIn(0f, 1f))
            }
            return Token(trimmed)
        }
    }
}
