// Stand-in for NeoForge's DeferredRegister (the host is served by no registry): entries of one
// registry for one mod, registered when the loader posts that registry's RegisterEvent.
package net.neoforged.neoforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;

public class DeferredRegister<T> {
    private final ResourceKey<? extends Registry<T>> registryKey;
    private final String namespace;
    private final Map<ResourceLocation, Supplier<? extends T>> entries = new LinkedHashMap<>();

    private DeferredRegister(ResourceKey<? extends Registry<T>> registryKey, String namespace) {
        this.registryKey = registryKey;
        this.namespace = namespace;
    }

    public static <T> DeferredRegister<T> create(ResourceKey<? extends Registry<T>> key, String namespace) {
        return new DeferredRegister<>(key, namespace);
    }

    /**
     * Unlike NeoForge, which returns a DeferredHolder of the registered object, this returns the
     * supplier itself, so each get() runs it again rather than looking up the registry entry.
     */
    public <I extends T> Supplier<I> register(String name, Supplier<I> value) {
        entries.put(ResourceLocation.fromNamespaceAndPath(namespace, name), value);
        return value;
    }

    public void register(IEventBus modBus) {
        modBus.addListener(RegisterEvent.class, event -> entries.forEach((id, value) -> event.register(registryKey, id, value::get)));
    }
}
