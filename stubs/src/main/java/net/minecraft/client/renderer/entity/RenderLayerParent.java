// Stand-in for Minecraft's RenderLayerParent (the host is served by no registry): a renderer whose
// layers draw on its model.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.EntityModel;
import net.minecraft.world.entity.Entity;

public interface RenderLayerParent<T extends Entity, M extends EntityModel<T>> {
    M getModel();
}
