// Stand-in for Minecraft's EntityModel (the host is served by no registry): a model posed for an
// entity each frame.
package net.minecraft.client.model;

import net.minecraft.world.entity.Entity;

public abstract class EntityModel<T extends Entity> {}
