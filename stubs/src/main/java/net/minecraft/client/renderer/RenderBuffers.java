// Stand-in for Minecraft's RenderBuffers (the host is served by no registry): the buffers the level
// is drawn into, here the frame's GuiGraphics, which records the draws.
package net.minecraft.client.renderer;

import net.minecraft.client.gui.GuiGraphics;

public class RenderBuffers {
    private final MultiBufferSource.BufferSource bufferSource;

    public RenderBuffers(GuiGraphics frame) { this.bufferSource = new MultiBufferSource.BufferSource(frame); }

    public MultiBufferSource.BufferSource bufferSource() { return bufferSource; }
}
