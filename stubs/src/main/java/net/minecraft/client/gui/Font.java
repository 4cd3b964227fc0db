// Stand-in for Minecraft's Font (the host is served by no registry): measures text the way the
// game's default font does for the characters this mod shows (6 px a glyph with its spacing, 4 for
// a space, a few narrow letters), 9 px a line. It draws nothing itself: GuiGraphics records text.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Font {
    public final int lineHeight = 9;

    public int width(String text) {
        int w = 0;
        for (int i = 0; i < text.length(); i++) w += charWidth(text.charAt(i));
        return w;
    }

    public static int charWidth(char c) {
        return switch (c) {
            case ' ', 'I', 't', '[', ']' -> 4;
            case 'i', '!', '.', ',', ':', ';', '|', '\'' -> 2;
            case 'l', '`' -> 3;
            case 'f', 'k', '<', '>', '(', ')', '{', '}', '"', '*' -> 5;
            case '@', '~' -> 7;
            default -> 6;
        };
    }

    /** [text] wrapped into lines no wider than [maxWidth], at spaces where it can. */
    public java.util.List<net.minecraft.util.FormattedCharSequence> split(Component text, int maxWidth) {
        java.util.List<net.minecraft.util.FormattedCharSequence> lines = new java.util.ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (String word : text.getString().split(" ", -1)) {
            String next = line.length() == 0 ? word : line + " " + word;
            // A word wider than maxWidth stays whole on its own line, while Minecraft's splitter
            // breaks it.
            if (line.length() > 0 && width(next) > maxWidth) {
                String done = line.toString();
                lines.add(() -> done);
                line = new StringBuilder(word);
            } else {
                line = new StringBuilder(next);
            }
        }
        String last = line.toString();
        if (!last.isEmpty()) lines.add(() -> last);
        return lines;
    }

    public enum DisplayMode { SEE_THROUGH }

    /** Text in the world, at [pose]; recorded as text drawn by [buffers]. Returns the x after it. */
    public int drawInBatch(String text, float x, float y, int color, boolean shadow, org.joml.Matrix4f pose,
                           net.minecraft.client.renderer.MultiBufferSource buffers, DisplayMode mode, int background, int light) {
        buffers.target().record(GuiGraphics.Kind.TEXT, text, (int) x, (int) y, width(text), lineHeight, color);
        return (int) x + width(text);
    }
}
