// Stand-in for Minecraft's RegistryAccess (the host is served by no registry): the registries a
// world or a packet buffer can look things up in (a server's holds its data-pack registries).
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.resources.ResourceKey;

public class RegistryAccess implements HolderLookup.Provider {
    public static final RegistryAccess EMPTY = new RegistryAccess();

    private final Map<ResourceKey<?>, Registry<?>> registries = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key) {
        return Optional.ofNullable((Registry<E>) registries.get(key));
    }

    public <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
        return this.<E>registry(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key));
    }

    /** The server's part: adds an empty registry for [key] and returns it. */
    public <E> Registry<E> add(ResourceKey<? extends Registry<E>> key) {
        Registry<E> registry = new Registry<>(key);
        registries.put(key, registry);
        return registry;
    }
}
