// Stand-in for Minecraft's BlockColors (the host is served by no registry): block tints, none of which the mod sets.
package net.minecraft.client.color.block;

public class BlockColors {}
