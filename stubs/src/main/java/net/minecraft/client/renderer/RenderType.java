// Stand-in for Minecraft's RenderType (the host is served by no registry): how a batch of vertices is
// drawn, known here by its name.
package net.minecraft.client.renderer;

public class RenderType {
    private static final RenderType LINES = new RenderType("lines");
    private final String name;

    private RenderType(String name) { this.name = name; }

    public static RenderType lines() { return LINES; }

    @Override public String toString() { return name; }
}
