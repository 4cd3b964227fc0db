// Stand-in for Minecraft's InputConstants (the host is served by no registry): GLFW key codes.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    public static final int UNKNOWN = -1;

    private InputConstants() {}

    public enum Type { KEYSYM, MOUSE }

    public static String nameOf(int key) {
        if (key == UNKNOWN) return "Not bound";
        if ((key >= 'A' && key <= 'Z') || (key >= '0' && key <= '9')) return String.valueOf((char) key);
        return "Key " + key;
    }
}
