// Stand-in for Minecraft's Mth (the host is served by no registry): maths helpers.
package net.minecraft.util;

public final class Mth {
    private Mth() {}

    public static int floor(double value) { return (int) Math.floor(value); }
}
