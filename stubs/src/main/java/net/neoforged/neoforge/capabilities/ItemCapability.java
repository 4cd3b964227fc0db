// Stand-in for NeoForge's ItemCapability (the host is served by no registry): a kind of object an
// item stack can provide, such as its energy storage.
package net.neoforged.neoforge.capabilities;

import net.minecraft.resources.ResourceLocation;

public final class ItemCapability<T, C> {
    private ItemCapability() {}

    /**
     * Ignores both arguments and makes a new one each call; NeoForge reuses one per name.
     */
    public static <T> ItemCapability<T, Void> createVoid(ResourceLocation name, Class<T> type) { return new ItemCapability<>(); }
}
