// Stand-in for Minecraft's KeyboardHandler (the host is served by no registry): the system clipboard
// through GLFW when the launcher has a window, else a clipboard of its own.
package net.minecraft.client;

import org.lwjgl.glfw.GLFW;

public class KeyboardHandler {
    private final Minecraft minecraft;
    private String clipboard = "";

    public KeyboardHandler(Minecraft minecraft) { this.minecraft = minecraft; }

    public String getClipboard() {
        long window = minecraft.getWindow().getWindow();
        // With no window this stub keeps its own text, while Minecraft's always asks GLFW.
        if (window == 0L) return clipboard;
        String s = GLFW.glfwGetClipboardString(window);
        return s == null ? "" : s;
    }

    public void setClipboard(String text) {
        long window = minecraft.getWindow().getWindow();
        if (window == 0L) clipboard = text;
        else GLFW.glfwSetClipboardString(window, text);
    }
}
