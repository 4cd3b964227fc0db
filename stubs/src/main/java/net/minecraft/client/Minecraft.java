// Stand-in for Minecraft's client (the host is served by no registry): the local player, its level,
// the open screen, the window, its resources and textures, and the client's task queue (the
// launcher's Clients switches it between the players' clients). It runs on the launcher's main
// thread: execute() queues a task for the next client tick.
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
    public final Options options = new Options();
    private final ResourceManager resourceManager = ResourceManager.CLIENT;
    private final TextureManager textureManager = new TextureManager(resourceManager);
    private final KeyboardHandler keyboardHandler = new KeyboardHandler(this);
    private final ModelManager modelManager = new ModelManager();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    public final net.minecraft.client.renderer.GameRenderer gameRenderer = new net.minecraft.client.renderer.GameRenderer();
    public final net.minecraft.client.renderer.entity.EntityRenderDispatcher entityRenderDispatcher = new net.minecraft.client.renderer.entity.EntityRenderDispatcher();
    private GuiGraphics frame;
    private final Window window;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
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

    private net.minecraft.client.color.item.ItemColors itemColors;

    /** Made on first use, once the items exist, as the game makes them after loading the mods. */
    public net.minecraft.client.color.item.ItemColors getItemColors() {
        if (itemColors == null) itemColors = net.minecraft.client.color.item.ItemColors.createDefault(new net.minecraft.client.color.block.BlockColors());
        return itemColors;
    }

    /** The connection to the server, while the client is in a world. */
    public net.minecraft.client.multiplayer.ClientPacketListener getConnection() {
        // Each call here makes a new listener, while Minecraft's returns the one it keeps for the
        // world.
        return player == null || standin.Host.server() == null ? null : new net.minecraft.client.multiplayer.ClientPacketListener(standin.Host.server());
    }

    /** The frame the game draws into: the window's framebuffer. */
    public com.mojang.blaze3d.pipeline.RenderTarget getMainRenderTarget() {
        // Each call here makes a new target at the window's size, while Minecraft's returns its
        // single main target.
        return new com.mojang.blaze3d.pipeline.RenderTarget(window.getWidth(), window.getHeight());
    }

    public ResourceManager getResourceManager() { return resourceManager; }

    public TextureManager getTextureManager() { return textureManager; }

    public KeyboardHandler getKeyboardHandler() { return keyboardHandler; }

    public ModelManager getModelManager() { return modelManager; }

    public ItemRenderer getItemRenderer() { return itemRenderer; }

    public void execute(Runnable task) { tasks.add(task); }

    /** As the game does: the open screen's removed() runs, then [next] opens at the window's GUI size. */
    public void setScreen(Screen next) {
        // A null screen stays null here, while Minecraft's opens the title screen when no level is
        // loaded.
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
        // What the player looks at is picked anew; the presses of the attack and use keys left by
        // the tick's handlers go to the game's attack and use, and a held attack key goes on
        // attacking; no screen takes them.
        if (player != null) pick();
        if (player != null && screen == null) {
            while (options.keyAttack.consumeClick()) startAttack();
            while (options.keyUse.consumeClick()) startUseItem();
            continueAttack(options.keyAttack.isDown());
        }
    }

    /**
     * The launcher's part: one frame, into the GL window if there is one. The level's stages come
     * first, seen from the camera set up at the player's eyes in the chosen view (the host draws no blocks or
     * entities, only what mods add), then the HUD and the open screen.
     */
    public GuiGraphics render() {
        Display.beginFrame(window);
        GuiGraphics graphics = new GuiGraphics(this);
        frame = graphics;
        if (player != null && level != null) {
            net.minecraft.client.Camera camera = gameRenderer.getMainCamera();
            CameraType view = options.getCameraType();
            camera.setup(level, player, !view.isFirstPerson(), view.isMirrored(), 0f);
            for (var stage : net.neoforged.neoforge.client.event.RenderLevelStageEvent.Stage.values()) {
                NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.client.event.RenderLevelStageEvent(stage, new com.mojang.blaze3d.vertex.PoseStack(), camera, 0f));
            }
            // The players' models are posed for the frame, drawing nothing.
            for (var p : level.players()) {
                playerModel(p).setupAnim(p, p.walkAnimation.position(0f), p.walkAnimation.speed(0f), p.tickCount,
                        net.minecraft.util.Mth.wrapDegrees(p.yHeadRot - p.yBodyRot), p.getXRot());
            }
        }
        if (player != null) NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics));
        if (screen != null) screen.render(graphics, (int) mouseX, (int) mouseY, 0f);
        graphics.flush();
        Display.endFrame(window);
        lastFrame = graphics;
        return graphics;
    }

    /** The model [player] is drawn with: its renderer's, by the skin's arm model. */
    public net.minecraft.client.model.PlayerModel<net.minecraft.client.player.AbstractClientPlayer> playerModel(net.minecraft.client.player.AbstractClientPlayer player) {
        return entityRenderDispatcher.getSkinMap().get(player.getSkin().model()).getModel();
    }

    /** Where the level's draws of this frame go. */
    public net.minecraft.client.renderer.RenderBuffers renderBuffers() { return new net.minecraft.client.renderer.RenderBuffers(frame); }

    /** The use key: the held item is used on the client, and on the server at its next tick, as the game's use packet asks. */
    public void startUseItem() {
        if (player == null || screen != null) return;
        player.getMainHandItem().getItem().use(level, player, net.minecraft.world.InteractionHand.MAIN_HAND);
        var sp = standin.Host.localPlayer();
        if (sp != null) sp.server.execute(() -> sp.getMainHandItem().getItem().use(sp.level(), sp, net.minecraft.world.InteractionHand.MAIN_HAND));
    }

    /** As the game's pick: the nearest other entity the player's eyes look at within reach (3 blocks), or none. */
    private void pick() {
        var eyes = player.getEyePosition();
        var reach = eyes.add(player.getViewVector(1f).scale(3.0));
        double best = Double.MAX_VALUE;
        hitResult = null;
        for (var e : level.entitiesForRendering()) {
            if (e.getUUID().equals(player.getUUID())) continue;
            var at = e.getBoundingBox().clip(eyes, reach);
            if (at.isPresent() && at.get().distanceToSqr(eyes) < best) {
                best = at.get().distanceToSqr(eyes);
                hitResult = new net.minecraft.world.phys.EntityHitResult(e);
            }
        }
    }

    /** The attack key: an aimed living entity takes a bare hand's hit (the host has no blocks to break). */
    public boolean startAttack() {
        if (player != null && hitResult instanceof net.minecraft.world.phys.EntityHitResult hit && hit.getEntity() instanceof net.minecraft.world.entity.LivingEntity target) {
            // The health drop happens on the client only and no attack packet is sent, unlike
            // Minecraft's.
            target.setHealth(target.getHealth() - 1f);
            target.hurtTime = 10;
        }
        return false;
    }

    /**
     * This does nothing here, while Minecraft's goes on breaking the aimed block.
     */
    public void continueAttack(boolean leftClick) {}

    public void pickBlock() {}

    /** What the last frame drew. */
    public GuiGraphics lastFrame() { return lastFrame; }

    /** The account the client runs as: the player the console plays (the launcher's, "Dev", before one joins). */
    public User getUser() { return new User(player == null ? "Dev" : player.getGameProfile().getName()); }
}
