// Stand-in for Minecraft's Screenshot (the host is served by no registry): reads what has been
// drawn into a render target (the GL window's framebuffer) as an image, top row first.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.NativeImage;
import java.nio.ByteBuffer;
import org.lwjgl.opengl.GL11;
import org.lwjgl.system.MemoryUtil;

public final class Screenshot {
    private Screenshot() {}

    public static NativeImage takeScreenshot(RenderTarget target) {
        int w = target.width;
        int h = target.height;
        NativeImage image = new NativeImage(w, h, false);
        ByteBuffer pixels = MemoryUtil.memAlloc(w * h * 4);
        try {
            GL11.glPixelStorei(GL11.GL_PACK_ALIGNMENT, 1);
            // Only the target's size is used, while Minecraft's reads the target's own colour
            // texture.
            GL11.glReadPixels(0, 0, w, h, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, pixels);
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    // RGBA bytes read as a little-endian int are ABGR, as NativeImage keeps them.
                    image.setPixelRGBA(x, h - 1 - y, pixels.getInt((y * w + x) * 4) | 0xFF000000);
                }
            }
        } finally {
            MemoryUtil.memFree(pixels);
        }
        return image;
    }
}
