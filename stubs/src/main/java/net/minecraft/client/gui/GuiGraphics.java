// Stand-in for Minecraft's GuiGraphics (the host is served by no registry). It draws no pixels: it
// records what a frame draws (text, fills, textures, items) in GUI coordinates, with the pose
// translation applied, so that the launcher and tests can read what a screen shows. Drawing helpers
// that are handed only the pose stack (Cobblemon's blitk, drawProfilePokemon) find it with owning().
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import org.joml.Vector3f;

public class GuiGraphics {
    public enum Kind { TEXT, FILL, TEXTURE, ITEM, MODEL }

    /** One recorded draw; [text] is the string for TEXT, the texture for TEXTURE, the item for ITEM. */
    public record Draw(Kind kind, String text, int x, int y, int width, int height, int color) {
        @Override public String toString() {
            return kind + " " + (text != null ? "\"" + text + "\" " : "") + "at " + x + "," + y
                    + (width > 0 ? " " + width + "x" + height : "") + String.format(" #%08X", color);
        }
    }

    private static final Map<PoseStack, GuiGraphics> OWNERS = Collections.synchronizedMap(new WeakHashMap<>());
    private final Minecraft minecraft;
    private final PoseStack pose = new PoseStack();
    public final List<Draw> draws = new ArrayList<>();

    public GuiGraphics(Minecraft minecraft) {
        this.minecraft = minecraft;
        OWNERS.put(pose, this);
    }

    /** The GuiGraphics whose pose stack [pose] is, or null. */
    public static GuiGraphics owning(PoseStack pose) { return OWNERS.get(pose); }

    public PoseStack pose() { return pose; }

    public int guiWidth() { return minecraft.getWindow().getGuiScaledWidth(); }

    public int guiHeight() { return minecraft.getWindow().getGuiScaledHeight(); }

    private int tx(float x, float y) {
        Vector3f v = pose.last().pose().transformPosition(new Vector3f(x, y, 0));
        return Math.round(v.x);
    }

    private int ty(float x, float y) {
        Vector3f v = pose.last().pose().transformPosition(new Vector3f(x, y, 0));
        return Math.round(v.y);
    }

    public void record(Kind kind, String text, int x, int y, int w, int h, int color) {
        draws.add(new Draw(kind, text, tx(x, y), ty(x, y), w, h, color));
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        record(Kind.TEXT, text, x, y, font.width(text), font.lineHeight, color);
        return x + font.width(text);
    }

    public int drawString(Font font, String text, int x, int y, int color) { return drawString(font, text, x, y, color, true); }

    public int drawString(Font font, net.minecraft.util.FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        return drawString(font, text.text(), x, y, color, shadow);
    }

    /** A one-pixel frame around the rectangle, drawn as four fills. */
    public void renderOutline(int x, int y, int width, int height, int color) {
        fill(x, y, x + width, y + 1, color);
        fill(x, y + height - 1, x + width, y + height, color);
        fill(x, y + 1, x + 1, y + height - 1, color);
        fill(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    /**
     * Styles are dropped here and only the plain string is recorded.
     */
    public int drawString(Font font, Component text, int x, int y, int color) { return drawString(font, text.getString(), x, y, color, true); }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color, true);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawCenteredString(font, text.getString(), x, y, color);
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        record(Kind.FILL, null, Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1), color);
    }

    public void renderItem(ItemStack stack, int x, int y) {
        record(Kind.ITEM, stack.toString(), x, y, 16, 16, -1);
    }

    /** An item's count, drawn at its slot's bottom right as the game does; a count of 1 shows none. */
    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {
        // Durability bars and cooldown overlays are not drawn here, unlike Minecraft's.
        if (stack.isEmpty()) return;
        if (stack.getCount() != 1) {
            String count = String.valueOf(stack.getCount());
            drawString(font, count, x + 19 - 2 - font.width(count), y + 6 + 3, 0xFFFFFFFF, true);
        }
        for (var decorator : net.neoforged.neoforge.client.event.RegisterItemDecorationsEvent.of(stack.getItem())) {
            decorator.render(this, font, stack, x, y);
        }
    }

    /** A tooltip box with [text], as the game draws it beside the mouse at (x, y). */
    public void renderTooltip(Font font, Component text, int x, int y) {
        // Only the text is recorded, with none of the background or border Minecraft's draws.
        drawString(font, text.getString(), x + 12, y - 12, 0xFFFFFFFF, true);
    }

    /** Where renderers that take a buffer source draw into this frame. */
    public MultiBufferSource bufferSource() { return () -> this; }

    /**
     * This does nothing here, while Minecraft's draws the buffered batches.
     */
    public void flush() {}

    /** Every text drawn this frame, in drawing order. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        for (Draw d : draws) if (d.kind == Kind.TEXT) out.add(d.text);
        return out;
    }
}
