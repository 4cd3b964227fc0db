// Stand-in for Minecraft's HolderLookup (the host is served by no registry): Provider is what
// saved data is written and read with (the world's registries).
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {}
}
