// Stand-in for Minecraft's Biome (the host is served by no registry): a value of the biome registry;
// its id and tags are on its Holder.
package net.minecraft.world.level.biome;

public class Biome {
}
