// Stand-in for Minecraft's VoxelShape (the host is served by no registry): a block's collision shape.
package net.minecraft.world.phys.shapes;

public class VoxelShape {}
