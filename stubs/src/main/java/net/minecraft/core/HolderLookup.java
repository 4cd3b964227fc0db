// Stand-in for Minecraft's HolderLookup (the host is served by no registry).
package net.minecraft.core;

public interface HolderLookup {
    /** The registries a recipe result, saved item or saved data may look things up in. */
    interface Provider {}
}
