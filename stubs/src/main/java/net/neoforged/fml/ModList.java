// Stand-in for NeoForge's ModList (the host is served by no registry): the mods the launcher loaded.
package net.neoforged.fml;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

public final class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Map<String, ModContainer> loaded = new ConcurrentHashMap<>();

    public static ModList get() { return INSTANCE; }

    public boolean isLoaded(String modId) { return loaded.containsKey(modId); }

    public Optional<? extends ModContainer> getModContainerById(String modId) { return Optional.ofNullable(loaded.get(modId)); }

    /** The launcher's part: marks a mod as loaded. */
    public void add(String modId) { add(modId, modId); }

    public void add(String modId, String displayName) { loaded.putIfAbsent(modId, new ModContainer(displayName)); }
}
