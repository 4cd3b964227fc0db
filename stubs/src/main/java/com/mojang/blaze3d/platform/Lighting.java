// Stand-in for Minecraft's Lighting (the host is served by no registry). The game sets the two light
// directions its entity shader reads; this host draws items through GuiGraphics, which records them
// and has no shader to light.
package com.mojang.blaze3d.platform;

public final class Lighting {
    private Lighting() {}

    public static void setupForFlatItems() {}

    public static void setupFor3DItems() {}
}
