// Stand-in for NeoForge's ModContainer (the host is served by no registry): a loaded mod and its
// description.
package net.neoforged.fml;

import net.neoforged.neoforgespi.language.IModInfo;

public class ModContainer {
    private final String displayName;

    public ModContainer(String displayName) { this.displayName = displayName; }

    public IModInfo getModInfo() {
        return new IModInfo() {
            @Override public String getDisplayName() { return displayName; }
        };
    }
}
