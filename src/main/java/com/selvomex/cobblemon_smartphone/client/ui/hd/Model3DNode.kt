package com.selvomex.cobblemon_smartphone.client.ui.hd

import com.mojang.blaze3d.platform.Lighting
import com.mojang.blaze3d.systems.RenderSystem
import com.mojang.math.Axis
import java.util.WeakHashMap
import net.minecraft.client.Minecraft
import net.minecraft.client.renderer.block.model.BakedQuad
import net.minecraft.client.renderer.texture.OverlayTexture
import net.minecraft.client.resources.model.BakedModel
import net.minecraft.client.resources.model.ModelResourceLocation
import net.minecraft.core.Direction
import net.minecraft.resources.ResourceLocation
import net.minecraft.util.RandomSource
import net.minecraft.world.item.ItemDisplayContext
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.Items

/**
 * 3D-rendered GUI icon. Loads the inventory baked model for [modelLocation] and renders it
 * inside the HD canvas viewport, centred in the node's padded bounds.
 *
 * Fallback: if the baked model is the *missing-model marker*, renders [fallbackStack]
 * via `guiGraphics.renderItem` so the icon is never invisible.
 *
 * Bounds are computed once per model from its static quads and cached, so the model
 * is centred and scaled to fit the node.
 */
class Model3DNode(
    var modelLocation: ResourceLocation,
    /** Fallback icon if the 3D model fails to load. */
    var fallbackStack: ItemStack = ItemStack.EMPTY,
    /** Side length (dp) of the square rendered region inside this node's padding. */
    var sizeDp: Float = 44f,
    /** X-axis tilt in degrees, applied after the vertical flip. Set to 0 to disable. */
    var tiltXDegrees: Float = 14f,
    /** Continuous Y-axis spin. 65°/s ≈ 5.5s per full rotation. Set to 0 to disable. */
    var spinDegreesPerSec: Float = 65f,
    /** Initial Y rotation in degrees. */
    var initialAngleY: Float = 25f,
) : HdNode() {

    private data class ModelBounds(
        val centerX: Float,
        val centerY: Float,
        val centerZ: Float,
        val maxExtent: Float,  // max of Y extent and XZ diagonal, floored at 0.1
    )

    override fun measureContent(ctx: HdMeasureContext, availContentW: Float, availContentH: Float): Pair<Float, Float> =
        sizeDp to sizeDp

    override fun renderContent(rc: HdRenderContext) {
        val mc = Minecraft.getInstance()
        val mrl = ModelResourceLocation(modelLocation, "inventory")
        val baked = mc.modelManager.getModel(mrl)
        val inner = bounds.inset(padding)
        val s = minOf(inner.width, inner.height)

        // Fallback path: missing-model marker.
        if (baked == mc.modelManager.missingModel) {
            if (!fallbackStack.isEmpty) {
                val x = inner.x + (inner.width - s) * 0.5f
                val y = inner.y + (inner.height - s) * 0.5f
                // Items draw at 16 GUI units, so s/16 scales one to fill the square.
                val mcScale = rc.canvas.viewport.toMcGuiScale(s / 16f)
                // Canvas output is flushed before the item so draw order is preserved.
                rc.canvas.flush()
                RenderSystem.enableDepthTest()
                val matrices = rc.guiGraphics.pose()
                matrices.pushPose()
                matrices.translate(rc.canvas.viewport.toMcGuiX(x), rc.canvas.viewport.toMcGuiY(y), 0f)
                matrices.scale(mcScale, mcScale, 1f)
                rc.guiGraphics.renderItem(fallbackStack, 0, 0)
                matrices.popPose()
                rc.guiGraphics.flush()
            }
            return
        }

        val modelBounds = computeBounds(baked)
        val cx = rc.canvas.viewport.toMcGuiX(inner.x + inner.width * 0.5f)
        val cy = rc.canvas.viewport.toMcGuiY(inner.y + inner.height * 0.5f)
        // 0.86 leaves a margin so the spinning, tilted model stays inside the square.
        val targetMcSize = rc.canvas.viewport.toMcGuiScale(s * 0.86f)
        val modelScale = targetMcSize / modelBounds.maxExtent
        val angleY = if (spinDegreesPerSec != 0f) {
            // Wrapping the clock at 360,000 ms keeps the float small enough to stay precise; at
            // 65°/s one wrap is 23,400°, a multiple of 360, so there is no jump.
            initialAngleY + (System.currentTimeMillis() % 360_000).toFloat() / 1000f * spinDegreesPerSec
        } else initialAngleY

        // Pending canvas drawing is flushed first so it layers below the model.
        rc.canvas.flush()
        RenderSystem.enableDepthTest()
        Lighting.setupForFlatItems()

        val matrices = rc.guiGraphics.pose()
        matrices.pushPose()
        // Z of 150 lifts the model in front of earlier GUI layers so the enabled depth test does
        // not hide it behind them.
        matrices.translate(cx, cy, 150f)
        // Y is negated because GUI Y grows downward while model Y grows upward; without it the
        // model draws upside down.
        matrices.scale(modelScale, -modelScale, modelScale)
        if (tiltXDegrees != 0f) {
            matrices.mulPose(Axis.XP.rotationDegrees(tiltXDegrees))
        }
        matrices.mulPose(Axis.YP.rotationDegrees(angleY))
        // The item renderer offsets models by -0.5 on each axis, so adding 0.5 minus the centre
        // puts the bounds centre on the rotation pivot.
        matrices.translate(
            0.5f - modelBounds.centerX,
            0.5f - modelBounds.centerY,
            0.5f - modelBounds.centerZ,
        )
        mc.itemRenderer.render(
            dummyStack, ItemDisplayContext.NONE, false,
            matrices, rc.guiGraphics.bufferSource(),
            15728880, OverlayTexture.NO_OVERLAY, baked,
        )
        // Flushing before pop draws the buffered model while this pose and lighting are still set.
        rc.guiGraphics.flush()
        matrices.popPose()
    }

    companion object {
        /**
         * The stack only carries the render call; the model argument decides what is drawn.
         */
        private val dummyStack: ItemStack by lazy { ItemStack(Items.PAPER) }

        /** Per-BakedModel bounds cache. Static quads only. */
        private val boundsCache = WeakHashMap<BakedModel, ModelBounds>()

        /**
         * Results are cached per model; the weak keys let reloaded models be collected.
         */
        private fun computeBounds(model: BakedModel): ModelBounds {
            boundsCache[model]?.let { return it }
            var minX = Float.POSITIVE_INFINITY
            var minY = Float.POSITIVE_INFINITY
            var minZ = Float.POSITIVE_INFINITY
            var maxX = Float.NEGATIVE_INFINITY
            var maxY = Float.NEGATIVE_INFINITY
            var maxZ = Float.NEGATIVE_INFINITY
            val rand = RandomSource.create(42L)
            // The null direction yields unculled quads, and each face direction yields its culled
            // quads, so together they cover every static quad.
            val dirs: List<Direction?> = listOf<Direction?>(null) + Direction.entries
            for (dir in dirs) {
                // A model that throws for one direction still gets bounds from the rest.
                val quads = try {
                    model.getQuads(null, dir, rand)
                } catch (_: Exception) {
                    emptyList<BakedQuad>()
                }
                for (quad in quads) {
                    val verts = quad.vertices
                    // Vertex data holds four vertices per quad, so stride is the int count per
                    // vertex; position is its first three ints, stored as float bits.
                    val stride = verts.size / 4
                    // Fewer than three ints per vertex cannot hold a position, so the quad is
                    // skipped.
                    if (stride < 3) continue
                    for (v in 0 until 4) {
                        val base = v * stride
                        val x = Float.fromBits(verts[base])
                        val y = Float.fromBits(verts[base + 1])
                        val z = Float.fromBits(verts[base + 2])
                        if (x < minX) minX = x
                        if (y < minY) minY = y
                        if (z < minZ) minZ = z
                        if (x > maxX) maxX = x
                        if (y > maxY) maxY = y
                        if (z > maxZ) maxZ = z
                    }
                }
            }
            // No readable vertex leaves minX infinite, and a flat X span fails maxX > minX; both
            // fall back to a unit cube centred at 0.5.
            val bounds = if (minX.isFinite() && maxX > minX) {
                val sx = (maxX - minX).coerceAtLeast(0.01f)
                val sy = (maxY - minY).coerceAtLeast(0.01f)
                val sz = (maxZ - minZ).coerceAtLeast(0.01f)
                // Use the larger of the vertical extent or the horizontal diagonal.
                // The diagonal bounds the horizontal projection at any Y rotation.
                val horizDiag = kotlin.math.hypot(sx, sz)
                // Example: sx=1, sz=1, sy=0.5 gives a diagonal of about 1.414, which becomes the
                // extent. The 0.1 floor caps how far scaling can blow up a tiny model.
                val extent = maxOf(sy, horizDiag).coerceAtLeast(0.1f)
                ModelBounds(
                    centerX = (minX + maxX) * 0.5f,
                    centerY = (minY + maxY) * 0.5f,
                    centerZ = (minZ + maxZ) * 0.5f,
                    maxExtent = extent,
                )
            } else {
                ModelBounds(0.5f, 0.5f, 0.5f, 1f)
            }
            boundsCache[model] = bounds
            return bounds
        }
    }
}
