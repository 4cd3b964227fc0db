// Stand-in for Minecraft's WalkAnimationState (the host is served by no registry): how far a living
// entity's legs have swung and how fast; nothing walks in this host, so both stay at rest.
package net.minecraft.world.entity;

public class WalkAnimationState {
    private float position;
    private float speed;

    /**
     * partialTick is ignored; Minecraft interpolates.
     */
    public float position(float partialTick) { return position; }

    public float speed(float partialTick) { return speed; }
}
