// Stand-in for Minecraft's FormattedCharSequence (the host is served by no registry): one line of
// text as Font.split cuts it, ready to draw.
package net.minecraft.util;

public interface FormattedCharSequence {
    String text();
}
