// Stand-in for Minecraft's ClickEvent (the host is served by no registry).
package net.minecraft.network.chat;

public record ClickEvent(Action action, String value) {
    public Action getAction() { return action; }

    public String getValue() { return value; }

    public enum Action { RUN_COMMAND }
}
