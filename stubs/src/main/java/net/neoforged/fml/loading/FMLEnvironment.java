// Stand-in for NeoForge's FMLEnvironment (the host is served by no registry): the launcher is always
// a client, with its integrated server.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    /**
     * Fixed in this stub; NeoForge sets it to the side actually launched.
     */
    public static final Dist dist = Dist.CLIENT;

    private FMLEnvironment() {}
}
