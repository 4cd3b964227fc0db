// Stand-in for Minecraft's ItemDisplayContext (the host is served by no registry): how an item model is shown.
package net.minecraft.world.item;

/**
 * Minecraft has more contexts.
 */
public enum ItemDisplayContext { NONE, GROUND }
