// Stand-in for NeoForge's ModList (the host is served by no registry): the mods the launcher loaded.
package net.neoforged.fml;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Set<String> loaded = ConcurrentHashMap.newKeySet();

    public static ModList get() { return INSTANCE; }

    public boolean isLoaded(String modId) { return loaded.contains(modId); }

    /** The launcher's part: marks a mod as loaded. */
    public void add(String modId) { loaded.add(modId); }
}
