// Stand-in for Minecraft's BufferUploader (the host is served by no registry). The game caches the
// vertex buffer it bound last and must forget it when others bind theirs; this host's GuiGraphics
// draws with no GL buffers, so there is no cached binding to drop.
package com.mojang.blaze3d.vertex;

public final class BufferUploader {
    private BufferUploader() {}

    public static void invalidate() {}
}
