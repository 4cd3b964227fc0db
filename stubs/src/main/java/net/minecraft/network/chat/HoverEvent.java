// Stand-in for Minecraft's HoverEvent (the host is served by no registry).
package net.minecraft.network.chat;

public final class HoverEvent {
    /**
     * Both arguments are dropped; Minecraft's HoverEvent keeps them.
     */
    public <T> HoverEvent(Action<T> action, T value) {}

    public static final class Action<T> {
        public static final Action<Component> SHOW_TEXT = new Action<>();
    }
}
