// Stand-in for NeoForge's IModInfo (the host is served by no registry): a loaded mod's description.
package net.neoforged.neoforgespi.language;

public interface IModInfo {
    String getDisplayName();
}
