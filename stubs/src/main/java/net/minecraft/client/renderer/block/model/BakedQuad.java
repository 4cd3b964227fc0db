// Stand-in for Minecraft's BakedQuad (the host is served by no registry): one quad's packed vertex data.
package net.minecraft.client.renderer.block.model;

public class BakedQuad {
    private final int[] vertices;

    public BakedQuad(int[] vertices) { this.vertices = vertices; }

    public int[] getVertices() { return vertices; }
}
