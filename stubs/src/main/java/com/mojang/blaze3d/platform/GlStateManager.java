// Stand-in for Minecraft's GlStateManager (the host is served by no registry): thin GL binds on the
// launcher's GL context.
package com.mojang.blaze3d.platform;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;

public final class GlStateManager {
    private GlStateManager() {}

    public static void _glUseProgram(int program) { GL20.glUseProgram(program); }

    public static void _activeTexture(int unit) { GL13.glActiveTexture(unit); }

    /**
     * This binds in GL on every call, whereas the game's version skips the bind when its cached
     * binding for the active unit already matches.
     */
    public static void _bindTexture(int texture) { GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture); }

    public static void _glBindVertexArray(int array) { GL30.glBindVertexArray(array); }

    public static void _glBindBuffer(int target, int buffer) { GL15.glBindBuffer(target, buffer); }
}
