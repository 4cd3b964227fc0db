// Stand-in for Minecraft's DyedItemColor component (the host is served by no registry).
package net.minecraft.world.item.component;

public record DyedItemColor(int rgb, boolean showInTooltip) {}
