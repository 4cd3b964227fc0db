package com.selvomex.cobblemon_smartphone.client.ui.hd

import kotlin.math.roundToInt

/**
 * HD-UI 颜色工具——RGB 混合、透明度调节。
 *
 * 所有方法仅操作 ARGB Int：
 *  - bits 24-31 = alpha
 *  - bits 16-23 = red
 *  - bits  8-15 = green
 *  - bits  0-7  = blue
 */
object HdColors {

    /** 两色线性混合（t ∈ [0,1]：0=c1，1=c2）。 */
    fun mix(c1: Int, c2: Int, t: Float): Int {
        // Out-of-range t is clamped, so extrapolation never overflows a channel.
        val k = t.coerceIn(0f, 1f)
        val a = ((c1 ushr 24 and 0xFF) * (1f - k) + (c2 ushr 24 and 0xFF) * k).roundToInt()
        val r = ((c1 ushr 16 and 0xFF) * (1f - k) + (c2 ushr 16 and 0xFF) * k).roundToInt()
        val g = ((c1 ushr 8 and 0xFF) * (1f - k) + (c2 ushr 8 and 0xFF) * k).roundToInt()
        val b = ((c1 and 0xFF) * (1f - k) + (c2 and 0xFF) * k).roundToInt()
        // Example: mix(0xFF000000, 0xFFFFFFFF, 0.5f) gives red 127.5, rounded to 128, so the
        // result is 0xFF808080.
        return (a shl 24) or (r shl 16) or (g shl 8) or b
    }

    /** 把颜色的 alpha 按 factor 乘算（用于 @token@0.4 透明度解析）。 */
    fun multiplyAlpha(argb: Int, factor: Float): Int {
        val origA = (argb ushr 24 and 0xFF)
        // Example: alpha 0xFF with factor 0.4 gives 102 (0x66). RGB bits are kept as is, not
        // premultiplied.
        val newA = (origA * factor.coerceIn(0f, 1f)).roundToInt().coerceIn(0, 255)
        return (argb and 0x00FFFFFF) or (newA shl 24)
    }

    /** 直接覆盖 alpha 字节。 */
    fun withAlpha(argb: Int, alphaByte: Int): Int {
        return (argb and 0x00FFFFFF) or (alphaByte.coerceIn(0, 255) shl 24)
    }
}
