// Stand-in for Minecraft's RenderTarget (the host is served by no registry): the frame the game
// draws into; the main one is the window's default framebuffer, at the window's size.
package com.mojang.blaze3d.pipeline;

public class RenderTarget {
    public int width;
    public int height;

    public RenderTarget(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
