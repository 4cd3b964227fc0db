// Stand-in for Minecraft's ItemRenderer (the host is served by no registry): renders an item with a
// given baked model into a buffer source; here the frame's GuiGraphics records it as an item drawn
// at the pose's origin (renderStatic: where the pose puts the origin).
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import org.joml.Vector3f;

public class ItemRenderer {
    /** The model an item is drawn with; the host bakes no item models, so the missing one. */
    public BakedModel getModel(ItemStack stack, net.minecraft.world.level.Level level, net.minecraft.world.entity.LivingEntity entity, int seed) {
        return net.minecraft.client.Minecraft.getInstance().getModelManager().getMissingModel();
    }

    /** An item drawn with its own model (as on the ground or in a frame). */
    public void render(ItemStack stack, ItemDisplayContext context, boolean leftHand, PoseStack pose, MultiBufferSource buffers,
                       int light, int overlay, BakedModel model) {
        // The pose is not applied here, so this records at 0,0, while the game draws through the
        // pose.
        buffers.target().renderItem(stack, 0, 0);
    }

    public void renderStatic(ItemStack stack, ItemDisplayContext context, int light, int overlay, PoseStack pose,
                             MultiBufferSource buffers, Level level, int seed) {
        Vector3f at = pose.last().pose().transformPosition(new Vector3f());
        buffers.target().renderItem(stack, Math.round(at.x), Math.round(at.y));
    }
}
