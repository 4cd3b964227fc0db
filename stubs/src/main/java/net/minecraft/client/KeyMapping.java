// Stand-in for Minecraft's KeyMapping (the host is served by no registry): a named key binding.
// The launcher presses one by name; each press is counted until consumeClick takes it.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.network.chat.Component;

public class KeyMapping {
    /** Every key mapping made, by name. */
    public static final Map<String, KeyMapping> ALL = new ConcurrentHashMap<>();
    private final String name;
    private final int key;
    private int clickCount;
    private boolean down;

    /**
     * Type and category are dropped here, while Minecraft's KeyMapping keeps both.
     */
    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.key = keyCode;
        ALL.put(name, this);
    }

    public KeyMapping(String name, int keyCode, String category) { this(name, InputConstants.Type.KEYSYM, keyCode, category); }

    public String getName() { return name; }

    public boolean isUnbound() { return key == InputConstants.UNKNOWN; }

    public boolean isDown() { return down; }

    public void setDown(boolean down) { this.down = down; }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    /** The launcher's part: one press and release of the key. */
    public void click() { clickCount++; }

    public Component getTranslatedKeyMessage() { return Component.literal(InputConstants.nameOf(key)); }
}
