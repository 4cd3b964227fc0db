package com.selvomex.cobblemon_smartphone.client.ui.hd

import com.mojang.blaze3d.systems.RenderSystem
import com.mojang.blaze3d.vertex.PoseStack
import net.minecraft.client.Minecraft
import net.minecraft.world.item.ItemStack
import kotlin.math.min

/**
 * Renders a Minecraft [ItemStack] icon via the vanilla GuiGraphics item renderer, centered in the
 * content box, optionally with its count decoration.
 *
 * The HD canvas is flushed first, then the item is drawn through the GuiGraphics pose stack, then the
 * GuiGraphics batch is flushed.
 */
class ItemIconNode(
    var stack: ItemStack,
    var sizeDp: Float = 24f,
    var showCount: Boolean = true,
) : HdNode() {

    override fun measureContent(
        ctx: HdMeasureContext,
        availContentW: Float,
        availContentH: Float,
    ): Pair<Float, Float> = sizeDp to sizeDp

    override fun renderContent(rc: HdRenderContext) {
        if (stack.isEmpty) return
        val inner = bounds.inset(padding)
        // Unlike sizeDp, the drawn size follows the smaller side of the content box, so a larger
        // box gives a larger item.
        val s = min(inner.width, inner.height)
        val x = inner.x + (inner.width - s) * 0.5f
        val y = inner.y + (inner.height - s) * 0.5f
        // Vanilla items render in a 16px logical unit; scale to our dp-size via the canvas viewport.
        val mcScale = rc.canvas.viewport.toMcGuiScale(s / 16f)

        // Flush the HD canvas batch and enable depth testing for item rendering,
        // then draw the item, then flush the GuiGraphics batch.
        rc.canvas.flush()
        // Item models need depth testing to render correctly in 3D.
        RenderSystem.enableDepthTest()

        val matrices: PoseStack = rc.guiGraphics.pose()
        matrices.pushPose()
        // Translation uses MC GUI units, so dp coordinates go through the viewport and are divided
        // by guiScale.
        matrices.translate(rc.canvas.viewport.toMcGuiX(x), rc.canvas.viewport.toMcGuiY(y), 0f)
        matrices.scale(mcScale, mcScale, 1f)
        rc.guiGraphics.renderItem(stack, 0, 0)
        // A count of 1 draws no decoration.
        if (showCount && stack.count > 1) {
            rc.guiGraphics.renderItemDecorations(Minecraft.getInstance().font, stack, 0, 0)
        }
        matrices.popPose()
        // Flushing here makes the item reach the screen before later canvas draws, so the stacking
        // order holds.
        rc.guiGraphics.flush()
    }
}
