// Stand-in for Minecraft's IntTag (the host is served by no registry).
package net.minecraft.nbt;

public final class IntTag {
    private IntTag() {}

    public static NumericTag valueOf(int v) { return new NumericTag.Of(Tag.TAG_INT, v); }
}
