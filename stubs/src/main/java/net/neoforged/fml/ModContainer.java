// Stand-in for NeoForge's ModContainer (the host is served by no registry): a loaded mod, its
// description and its bus.
package net.neoforged.fml;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforgespi.language.IModInfo;

public class ModContainer {
    private final String modId;
    private final String displayName;
    private final IEventBus eventBus;

    public ModContainer(String modId, IEventBus eventBus) { this(modId, modId, eventBus); }

    public ModContainer(String modId, String displayName, IEventBus eventBus) {
        this.modId = modId;
        this.displayName = displayName;
        this.eventBus = eventBus;
    }

    public String getModId() { return modId; }

    public IModInfo getModInfo() {
        return new IModInfo() {
            @Override public String getModId() { return modId; }

            @Override public String getDisplayName() { return displayName; }
        };
    }

    public IEventBus getEventBus() { return eventBus; }
}
