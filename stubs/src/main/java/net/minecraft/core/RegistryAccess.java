// Stand-in for Minecraft's RegistryAccess (the host is served by no registry): the registries a
// world or a packet buffer can look things up in.
package net.minecraft.core;

public class RegistryAccess implements HolderLookup.Provider {
    public static final RegistryAccess EMPTY = new RegistryAccess();
}
