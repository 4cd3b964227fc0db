// Stand-in for Minecraft's RenderSystem (the host is served by no registry): the GL state switches
// the mod's renderers use, applied to the launcher's GL context through LWJGL.
package com.mojang.blaze3d.systems;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL14;

/**
 * Each switch calls GL directly. The game's RenderSystem asserts the render thread and goes
 * through GlStateManager's cached state.
 */
public final class RenderSystem {
    private RenderSystem() {}

    public static void enableBlend() { GL11.glEnable(GL11.GL_BLEND); }

    /** The game's usual blending: straight alpha over the target, keeping the target's alpha. */
    public static void defaultBlendFunc() {
        GL14.glBlendFuncSeparate(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA, GL11.GL_ONE, GL11.GL_ZERO);
    }

    public static void enableDepthTest() { GL11.glEnable(GL11.GL_DEPTH_TEST); }

    public static void disableDepthTest() { GL11.glDisable(GL11.GL_DEPTH_TEST); }

    public static void enableCull() { GL11.glEnable(GL11.GL_CULL_FACE); }

    public static void disableCull() { GL11.glDisable(GL11.GL_CULL_FACE); }

    /** Scissor rectangle in framebuffer pixels, origin at the bottom left. */
    public static void enableScissor(int x, int y, int width, int height) {
        GL11.glEnable(GL11.GL_SCISSOR_TEST);
        GL11.glScissor(x, y, width, height);
    }

    public static void disableScissor() { GL11.glDisable(GL11.GL_SCISSOR_TEST); }
}
