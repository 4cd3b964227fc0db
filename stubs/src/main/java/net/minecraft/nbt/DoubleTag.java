// Stand-in for Minecraft's DoubleTag (the host is served by no registry).
package net.minecraft.nbt;

public final class DoubleTag {
    private DoubleTag() {}

    public static NumericTag valueOf(double v) { return new NumericTag.Of(Tag.TAG_DOUBLE, v); }
}
