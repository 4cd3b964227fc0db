// Stand-in for Cobblemon's drawProfilePokemon (the host is served by no registry): draws a Pokémon
// model at the pose stack's origin in [poseType]; recorded (as MODEL: the species id and its aspects,
// scale as size) through the GuiGraphics that owns the pose stack.
package com.cobblemon.mod.common.client.gui

import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.cobblemon.mod.common.entity.PoseType
import com.cobblemon.mod.common.pokemon.RenderablePokemon
import com.mojang.blaze3d.vertex.PoseStack
import net.minecraft.client.gui.GuiGraphics
import org.joml.Quaternionf

/**
 * Rotation, pose, state and partial ticks are ignored here; Cobblemon's applies them.
 */
fun drawProfilePokemon(
    renderablePokemon: RenderablePokemon,
    matrixStack: PoseStack,
    rotation: Quaternionf,
    poseType: PoseType,
    state: FloatingState,
    partialTicks: Float,
    scale: Float = 20F,
) {
    val what = (listOf(renderablePokemon.species.resourceIdentifier.toString()) + renderablePokemon.aspects.sorted()).joinToString(" ")
    GuiGraphics.owning(matrixStack)?.record(GuiGraphics.Kind.MODEL, what, 0, 0, scale.toInt(), scale.toInt(), -1)
}
