// Stand-in for Minecraft's client (the host is served by no registry): the local player, its level,
// the open screen, the window, its resources and textures, and the client's task queue. It runs on
// the launcher's main thread: execute() queues a task for the next client tick.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.common.NeoForge;
import standin.Display;
import standin.Network;

public class Minecraft {
    private static Minecraft instance;
    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    /** What the crosshair is on (the launcher or a test aims it). */
    public net.minecraft.world.phys.HitResult hitResult;
    public final Font font = new Font();
    private final ResourceManager resourceManager = ResourceManager.CLIENT;
    private final TextureManager textureManager = new TextureManager(resourceManager);
    private final KeyboardHandler keyboardHandler = new KeyboardHandler(this);
    private final ModelManager modelManager = new ModelManager();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final Window window;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Thread thread = Thread.currentThread();
    /** Where the mouse is, in GUI coordinates (the launcher moves it). */
    public double mouseX;
    public double mouseY;
    private GuiGraphics lastFrame;

    public Minecraft(Window window) {
        this.window = window;
        instance = this;
    }

    public static Minecraft getInstance() { return instance; }

    public Window getWindow() { return window; }

    public ResourceManager getResourceManager() { return resourceManager; }

    public TextureManager getTextureManager() { return textureManager; }

    public KeyboardHandler getKeyboardHandler() { return keyboardHandler; }

    public ModelManager getModelManager() { return modelManager; }

    public ItemRenderer getItemRenderer() { return itemRenderer; }

    public boolean isSameThread() { return Thread.currentThread() == thread; }

    public void execute(Runnable task) { tasks.add(task); }

    /** As the game does: the open screen's removed() runs, then [next] opens at the window's GUI size. */
    public void setScreen(Screen next) {
        if (screen != null) screen.removed();
        screen = next;
        if (next != null) next.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    /** The launcher's part: one client tick (packets, tasks, the screen, the level, tick events). */
    public void tick() {
        Network.deliverToClient();
        Runnable r;
        while ((r = tasks.poll()) != null) r.run();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        if (screen != null) screen.tick();
        if (level != null) level.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** The launcher's part: one frame, the HUD and then the open screen, into the GL window if there is one. */
    public GuiGraphics render() {
        Display.beginFrame(window);
        GuiGraphics graphics = new GuiGraphics(this);
        if (player != null) NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics));
        if (screen != null) screen.render(graphics, (int) mouseX, (int) mouseY, 0f);
        graphics.flush();
        Display.endFrame(window);
        lastFrame = graphics;
        return graphics;
    }

    /** What the last frame drew. */
    public GuiGraphics lastFrame() { return lastFrame; }

    /** The account the client runs as: the launcher's player, "Dev". */
    public User getUser() { return user; }

    private final User user = new User("Dev");
}
