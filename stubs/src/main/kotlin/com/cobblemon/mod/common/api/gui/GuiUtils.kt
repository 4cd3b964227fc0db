// Stand-in for Cobblemon's blitk (the host is served by no registry): draws a tinted texture rectangle
// through the pose stack. This host's GUI draws nothing into GL outside the mod's own HD renderer,
// so nothing is drawn.
package com.cobblemon.mod.common.api.gui

import com.mojang.blaze3d.vertex.PoseStack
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
    alpha: Number = 1f,
) {}
