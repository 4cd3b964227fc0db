// Stand-in for Cobblemon's blitk (the host is served by no registry): draws a whole texture at x, y in
// width x height, tinted; recorded through the GuiGraphics that owns the pose stack.
package com.cobblemon.mod.common.api.gui

import com.mojang.blaze3d.vertex.PoseStack
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.resources.ResourceLocation

fun blitk(
    matrixStack: PoseStack,
    texture: ResourceLocation,
    x: Number,
    y: Number,
    height: Number,
    width: Number,
    red: Number = 1,
    green: Number = 1,
    blue: Number = 1,
    alpha: Number = 1F,
) {
    fun channel(v: Number) = (v.toFloat().coerceIn(0f, 1f) * 255).toInt()
    val argb = (channel(alpha) shl 24) or (channel(red) shl 16) or (channel(green) shl 8) or channel(blue)
    GuiGraphics.owning(matrixStack)?.record(
        GuiGraphics.Kind.TEXTURE, texture.toString(), x.toInt(), y.toInt(), width.toInt(), height.toInt(), argb,
    )
}
