// The launcher's window (part of the stand-in host): a hidden GLFW window with an OpenGL 3.2 core
// context where a display exists (run under xvfb-run), so that the mod's own GL renderer draws.
// Without a display there is no GL: frames are still recorded by GuiGraphics.
package standin;

import com.mojang.blaze3d.platform.Window;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.imageio.ImageIO;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL11;
import org.lwjgl.system.MemoryUtil;

public final class Display {
    private static Path pendingScreenshot;

    private Display() {}

    /** Opens the window; 0 when there is no display to open it on. */
    public static long open(int width, int height) {
        // Unlike the game's window, this one is never shown. With no display, or when GLFW fails
        // to start, the result is 0 and the launch goes on, where the game stops with an error.
        if (System.getenv("DISPLAY") == null || Boolean.getBoolean("standin.noWindow")) return 0L;
        if (!GLFW.glfwInit()) return 0L;
        GLFW.glfwDefaultWindowHints();
        GLFW.glfwWindowHint(GLFW.GLFW_VISIBLE, GLFW.GLFW_FALSE);
        GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MAJOR, 3);
        GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MINOR, 2);
        GLFW.glfwWindowHint(GLFW.GLFW_OPENGL_PROFILE, GLFW.GLFW_OPENGL_CORE_PROFILE);
        GLFW.glfwWindowHint(GLFW.GLFW_OPENGL_FORWARD_COMPAT, GLFW.GLFW_TRUE);
        long handle = GLFW.glfwCreateWindow(width, height, "Minecraft (stand-in)", MemoryUtil.NULL, MemoryUtil.NULL);
        if (handle == MemoryUtil.NULL) return 0L;
        GLFW.glfwMakeContextCurrent(handle);
        GL.createCapabilities();
        System.out.println("[standin] GL " + GL11.glGetString(GL11.GL_VERSION) + " on " + GL11.glGetString(GL11.GL_RENDERER));
        return handle;
    }

    public static boolean hasGl(Window window) { return window.getWindow() != 0L; }

    public static void beginFrame(Window window) {
        if (!hasGl(window)) return;
        GL11.glViewport(0, 0, window.getWidth(), window.getHeight());
        GL11.glClearColor(0.16f, 0.18f, 0.22f, 1f);
        GL11.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
    }

    public static void endFrame(Window window) {
        if (!hasGl(window)) return;
        if (pendingScreenshot != null) {
            save(window, pendingScreenshot);
            pendingScreenshot = null;
        }
        GLFW.glfwSwapBuffers(window.getWindow());
        GLFW.glfwPollEvents();
    }

    /** The next frame is saved as a PNG at [file] before it is shown. */
    public static void screenshotNextFrame(Path file) { pendingScreenshot = file; }

    private static void save(Window window, Path file) {
        int w = window.getWidth();
        int h = window.getHeight();
        ByteBuffer pixels = MemoryUtil.memAlloc(w * h * 4);
        try {
            GL11.glPixelStorei(GL11.GL_PACK_ALIGNMENT, 1);
            GL11.glReadPixels(0, 0, w, h, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, pixels);
            BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int i = ((h - 1 - y) * w + x) * 4;
                    int r = pixels.get(i) & 255, g = pixels.get(i + 1) & 255, b = pixels.get(i + 2) & 255;
                    image.setRGB(x, y, 0xFF000000 | r << 16 | g << 8 | b);
                }
            }
            Path parent = file.toAbsolutePath().getParent();
            if (parent != null) Files.createDirectories(parent);
            ImageIO.write(image, "png", file.toFile());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } finally {
            MemoryUtil.memFree(pixels);
        }
    }
}
