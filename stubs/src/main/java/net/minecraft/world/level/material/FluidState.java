// Stand-in for Minecraft's FluidState (the host is served by no registry): the fluid in a block; the
// stand-in world holds none.
package net.minecraft.world.level.material;

public class FluidState {
    public static final FluidState EMPTY = new FluidState();

    public boolean isEmpty() { return this == EMPTY; }
}
