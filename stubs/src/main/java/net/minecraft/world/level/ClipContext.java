// Stand-in for Minecraft's ClipContext (the host is served by no registry): a ray through the
// level's blocks, from one point to another.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class ClipContext {
    public enum Block { COLLIDER, VISUAL }

    public enum Fluid { NONE }

    private final Vec3 to;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) { this.to = to; }

    public Vec3 getTo() { return to; }
}
