// Stand-in for Minecraft's AbstractTexture (the host is served by no registry): a GL texture object,
// made on first use, with its filter settings.
package net.minecraft.client.renderer.texture;

import org.lwjgl.opengl.GL11;

public abstract class AbstractTexture implements AutoCloseable {
    protected int id = -1;

    public int getId() {
        if (id == -1) id = GL11.glGenTextures();
        return id;
    }

    public void bind() { GL11.glBindTexture(GL11.GL_TEXTURE_2D, getId()); }

    /** Linear or nearest sampling; mipmapped minification when [mipmap]. */
    public void setFilter(boolean blur, boolean mipmap) {
        bind();
        int min = mipmap ? (blur ? GL11.GL_LINEAR_MIPMAP_LINEAR : GL11.GL_NEAREST_MIPMAP_LINEAR) : (blur ? GL11.GL_LINEAR : GL11.GL_NEAREST);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, min);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, blur ? GL11.GL_LINEAR : GL11.GL_NEAREST);
    }

    public void releaseId() {
        if (id != -1) GL11.glDeleteTextures(id);
        id = -1;
    }

    @Override public void close() { releaseId(); }
}
