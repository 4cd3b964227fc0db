// Stand-in for Minecraft's TooltipFlag (the host is served by no registry).
package net.minecraft.world.item;

/**
 * No methods here; Minecraft's reports advanced and creative modes.
 */
public interface TooltipFlag {}
