package com.selvomex.cobblemon_smartphone.client.ui.hd

/**
 * خلفية عقدة — كائن قيمة نقي ([data class]) يصف اللون والتدرّج والحدّ والظل.
 */
data class HdBackground(
    val color: HdColorSpec,
    /** اللون السفلي لتدرّج عمودي؛ `null` = لون صلب [color]. */
    val colorBottom: HdColorSpec? = null,
    val radius: Float = 0f,
    val borderWidth: Float = 0f,
    val borderColor: HdColorSpec = HdColorSpec.TRANSPARENT,
    val shadowBlur: Float = 0f,
    val shadowOffsetY: Float = 1.5f,
    val shadowColor: HdColorSpec = HdColorSpec.Fixed(0x28000000),
)
