// Stand-in for Minecraft's player Abilities (the host is served by no registry).
package net.minecraft.world.entity.player;

/**
 * Only instabuild here; Minecraft has more.
 */
public class Abilities {
    public boolean instabuild;
}
