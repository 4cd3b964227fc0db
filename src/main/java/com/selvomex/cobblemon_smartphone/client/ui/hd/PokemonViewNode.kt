/*
 * Draws a Cobblemon species model in a square node, with a sparkle badge when the aspects include
 * shiny. It measures to a fixed square of sizeDp and resolves the species and aspects into a
 * RenderablePokemon lazily, caching the result. When rendering, it clips to the largest centered
 * square inside the padded bounds. It flushes the canvas before calling drawProfilePokemon and
 * flushes the GUI graphics after it.
 */
package com.selvomex.cobblemon_smartphone.client.ui.hd

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.client.gui.drawProfilePokemon
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.cobblemon.mod.common.entity.PoseType
import com.cobblemon.mod.common.pokemon.RenderablePokemon
import net.minecraft.resources.ResourceLocation
import org.joml.Quaternionf
import kotlin.math.min

class PokemonViewNode(
    var speciesId: String,
    var aspects: Set<String> = emptySet(),
    var sizeDp: Float = 56f,
    var rotationDegrees: Float = 30f,
    var poseType: PoseType = PoseType.PROFILE,
    var floatingState: FloatingState = FloatingState(),
    var showShinyBadge: Boolean = true,
) : HdNode() {
    /**
     * The cache key is the species id plus the sorted, comma-joined aspects, so the same set in a
     * different order reuses the cache. A null result is cached too, so an unknown species is not
     * looked up again until the key changes.
     */
    private var cachedKey: String? = null
    private var cachedRenderable: RenderablePokemon? = null

    private fun resolveRenderable(): RenderablePokemon? {
        val key = "$speciesId|${aspects.sorted().joinToString(",")}"
        if (key != cachedKey) {
            cachedKey = key
            // An id with no namespace gets "cobblemon:", so "pikachu" becomes "cobblemon:pikachu".
            // If tryParse or the species lookup fails, the cached renderable is null.
            val normalized = if (speciesId.contains(':')) speciesId else "cobblemon:$speciesId"
            val loc = ResourceLocation.tryParse(normalized)
            cachedRenderable = loc?.let { loc ->
                PokemonSpecies.getByIdentifier(loc)?.let { RenderablePokemon(it, aspects) }
            }
        }
        return cachedRenderable
    }

    override fun measureContent(
        ctx: HdMeasureContext,
        availContentW: Float,
        availContentH: Float,
    ): Pair<Float, Float> = sizeDp to sizeDp

    override fun renderContent(rc: HdRenderContext) {
        val inner = bounds.inset(padding)
        // s is the side of the largest square that fits the padded area, and bx/by center it. For
        // example, a 60x40 box gives s=40 and shifts bx right by 10.
        val s = min(inner.width, inner.height)
        val bx = inner.x + (inner.width - s) / 2f
        val by = inner.y + (inner.height - s) / 2f
        val renderable = resolveRenderable()
        // The model is skipped while a modal overlay is open, but the shiny badge below is still
        // drawn.
        if (renderable != null && !rc.isModalOverlayOpen) {
            val canvas = rc.canvas
            // The clip is inset by 1 on each side. popClip runs in finally even when the clip is
            // not visible, so every push is matched.
            val visible = canvas.pushClip(bx + 1f, by + 1f, s - 2f, s - 2f)
            try {
                if (visible) {
                    rc.canvas.flush()
                    val matrices = rc.guiGraphics.pose()
                    matrices.pushPose()
                    // Model origin sits horizontally centered, near the top of the box.
                    matrices.translate(
                        rc.canvas.viewport.toMcGuiX(bx + s / 2f),
                        rc.canvas.viewport.toMcGuiY(by + s * 0.12f),
                        0f,
                    )
                    val rotation = Quaternionf().rotateY(Math.toRadians(rotationDegrees.toDouble()).toFloat())
                    // The model scale is 40% of the square side, converted to GUI units.
                    drawProfilePokemon(
                        renderable,
                        matrices,
                        rotation,
                        poseType,
                        floatingState,
                        0f,
                        rc.canvas.viewport.toMcGuiScale(s * 0.4f),
                    )
                    matrices.popPose()
                    rc.guiGraphics.flush()
                }
            } finally {
                canvas.popClip()
            }
        }
        if (showShinyBadge && aspects.contains("shiny")) {
            rc.canvas.icon(HdIconAtlas.Icon.SPARKLES, bx + 3f, by + 3f, 10f, rc.colors.gold)
        }
    }
}
