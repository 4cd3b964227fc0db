// Stand-in for NeoForge's Dist (the host is served by no registry).
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT, DEDICATED_SERVER
}
