// Stand-in for Minecraft's EntityRenderer (the host is served by no registry): draws one kind of
// entity.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity> {}
