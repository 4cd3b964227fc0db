// Stand-in for Minecraft's BlockState (the host is served by no registry): only named as the first
// argument of BakedModel.getQuads, which the mod passes as null for item models.
package net.minecraft.world.level.block.state;

public class BlockState {}
