// Stand-in for Minecraft's MultiBufferSource (the host is served by no registry): where a renderer
// puts what it draws. This host's one is a frame's GuiGraphics, which records the draws.
package net.minecraft.client.renderer;

import net.minecraft.client.gui.GuiGraphics;

public interface MultiBufferSource {
    GuiGraphics target();
}
