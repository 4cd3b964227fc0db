// The launcher's game (part of the stand-in host): it does for the mod what NeoForge and Minecraft
// do, no more. boot() discovers the mod, constructs its @Mod class with its mod bus, registers its
// @EventBusSubscriber classes and posts the loading events; startServer() starts an integrated
// server on a world folder and loads its data packs; join() logs a player in (the first one joined
// with a client is the local player of the Minecraft client; Clients switches the client to
// another's); respawn() replaces a player after death; tick() runs a server tick and a client tick
// and frame. Cobblemon's stand-in is driven from here too: its scheduled tasks run on the server
// tick, each player's Pokémon data is saved with the player, and the client's party follows the
// server's.
package standin;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.Window;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

public final class Host {
    public static final int WINDOW_WIDTH = 1280;
    public static final int WINDOW_HEIGHT = 720;
    public static final int GUI_SCALE = 3;
    private static final Pattern MOD_ID = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"");

    private static IEventBus modBus;
    private static Minecraft client;
    private static MinecraftServer server;
    private static boolean booted;

    private Host() {}

    /** Loads the mod with [gameDir] as the game folder (config/, saves/) and opens the client. */
    public static synchronized void boot(Path gameDir) {
        if (booted) throw new IllegalStateException("The game is already running");
        booted = true;
        // As the game's bootstrap does: the vanilla items exist before any mod loads.
        net.minecraft.world.item.Items.AIR.getDescriptionId();
        net.minecraft.sounds.SoundEvents.EXPERIENCE_ORB_PICKUP.getLocation();
        net.minecraft.world.item.crafting.RecipeSerializer.SHAPED_RECIPE.getClass();
        com.cobblemon.mod.common.api.pokemon.PokemonSpecies.INSTANCE.load(net.minecraft.server.packs.resources.ResourceManager.SERVER);
        System.setProperty("standin.gameDir", gameDir.toAbsolutePath().toString());
        ModList.get().add("minecraft", "Minecraft");
        ModList.get().add("neoforge", "NeoForge");
        ModList.get().add("cobblemon", "Cobblemon");
        ModList.get().add("jei");
        for (String id : System.getProperty("standin.extraMods", "").split(",")) if (!id.isBlank()) ModList.get().add(id.trim());
        modBus = BusBuilder.builder().build();
        for (String id : modIds()) ModList.get().add(id);
        client = new Minecraft(new Window(Display.open(WINDOW_WIDTH, WINDOW_HEIGHT), WINDOW_WIDTH, WINDOW_HEIGHT, GUI_SCALE));

        ModScanner.Found found = ModScanner.scan();
        for (String name : found.subscriberClasses()) subscribe(name);
        for (String name : found.modClasses()) construct(name);
        if (ModList.get().isLoaded("voicechat")) VoiceChat.load(found.voicechatPlugins());

        postModBus(new net.neoforged.neoforge.registries.RegisterEvent(net.minecraft.core.registries.BuiltInRegistries.ITEM));
        postModBus(new net.neoforged.neoforge.registries.RegisterEvent(net.minecraft.core.registries.BuiltInRegistries.RECIPE_SERIALIZER));
        postModBus(new net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent());
        postModBus(new RegisterPayloadHandlersEvent());
        postModBus(new FMLCommonSetupEvent());
        postModBus(new RegisterKeyMappingsEvent());
        postModBus(new net.neoforged.neoforge.client.event.RegisterItemDecorationsEvent());
        postModBus(new net.neoforged.neoforge.client.event.ModelEvent.RegisterAdditional(client.getModelManager()));
        postModBus(new net.neoforged.neoforge.client.event.EntityRenderersEvent.AddLayers(client.entityRenderDispatcher));
        postModBus(new FMLClientSetupEvent());
        JeiRuntime.start(found.jeiPlugins());
        client.getItemColors();
    }

    private static List<String> modIds() {
        List<String> ids = new ArrayList<>();
        for (String toml : Resources.list("META-INF/neoforge.mods.toml")) {
            try (var in = Host.class.getClassLoader().getResourceAsStream(toml)) {
                Matcher m = MOD_ID.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                while (m.find()) ids.add(m.group(1));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return ids;
    }

    private static void construct(String className) {
        try {
            Class<?> cls = Class.forName(className);
            String modId = cls.getAnnotation(net.neoforged.fml.common.Mod.class).value();
            ModContainer container = new ModContainer(modId);
            for (Constructor<?> c : cls.getConstructors()) {
                Object[] args = new Object[c.getParameterCount()];
                boolean ok = true;
                for (int i = 0; i < args.length; i++) {
                    Class<?> p = c.getParameterTypes()[i];
                    if (p == IEventBus.class) args[i] = modBus;
                    else if (p == ModContainer.class) args[i] = container;
                    else if (p == Dist.class) args[i] = Dist.CLIENT;
                    else ok = false;
                }
                if (ok) {
                    c.newInstance(args);
                    return;
                }
            }
            throw new IllegalStateException("No usable constructor on " + className);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not construct mod " + className, e);
        }
    }

    /** As the Kotlin language loader does: an object's INSTANCE is registered, else the class's static methods. */
    private static void subscribe(String className) {
        try {
            Class<?> cls = Class.forName(className);
            EventBusSubscriber ann = cls.getAnnotation(EventBusSubscriber.class);
            if (!List.of(ann.value()).contains(Dist.CLIENT)) return;
            IEventBus bus = ann.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS;
            Object target = cls;
            try {
                Field instance = cls.getField("INSTANCE");
                if (Modifier.isStatic(instance.getModifiers())) target = instance.get(null);
            } catch (NoSuchFieldException ignored) {
                // a plain class: its static methods
            }
            bus.register(target);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not register subscriber " + className, e);
        }
    }

    public static <E extends Event> E postModBus(E event) { return modBus.post(event); }

    public static Minecraft client() { return client; }

    public static MinecraftServer server() { return server; }

    public static RegistryAccess registryAccess() { return server != null ? server.registryAccess() : RegistryAccess.EMPTY; }

    /** Starts the integrated server on saves/[world] of the game folder. */
    public static MinecraftServer startServer(String world) {
        Path dir = Path.of(System.getProperty("standin.gameDir")).resolve("saves").resolve(world);
        server = new MinecraftServer(dir);
        server.getRecipeManager().load();
        Network.reset();
        Cobblemon.INSTANCE.reset();
        server.reloadResources();
        NeoForge.EVENT_BUS.post(new ServerStartingEvent());
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent());
        VoiceChat.serverStarted(server);
        return server;
    }

    /** Saves and stops the server; every player leaves first. */
    public static void stopServer() {
        for (ServerPlayer p : new ArrayList<>(server.getPlayerList().getPlayers())) leave(p);
        VoiceChat.serverStopped();
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent());
        server.halt();
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent());
        server = null;
    }

    /** The UUID the game gives a player of that name on a server without sign-in. */
    public static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** Logs [name] in; with [withClient] and no local player yet, as the client's player. */
    public static ServerPlayer join(String name, boolean withClient) {
        GameProfile profile = new GameProfile(offlineUuid(name), name);
        ServerPlayer player = new ServerPlayer(server, server.overworld(), profile);
        Path data = playerData(profile.getId());
        if (Files.exists(data)) {
            try {
                player.load(NbtIo.readCompressed(data));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        boolean local = withClient && client.player == null;
        if (local) {
            Clients.open(client, player);
            syncLocalPlayer();
        }
        server.getPlayerList().add(player);
        NeoForge.EVENT_BUS.post(new OnDatapackSyncEvent(server.getPlayerList(), player));
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        if (local) NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn());
        return player;
    }

    public static ServerPlayer join(String name) { return join(name, true); }

    /** Logs [player] out: its client (if it is the local player) leaves the world, the player's data is saved. */
    public static void leave(ServerPlayer player) {
        if (client.player != null && client.player.getUUID().equals(player.getUUID())) {
            NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
            client.setScreen(null);
            client.player = null;
            client.level = null;
        }
        Clients.close(player.getUUID());
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        savePlayer(player);
        server.getPlayerList().remove(player);
    }

    /**
     * As the game does when [old] respawns after death: a new ServerPlayer takes its place and
     * restoreFrom copies what survives; NeoForge's PlayerEvent.Clone and PlayerRespawnEvent follow.
     */
    public static ServerPlayer respawn(ServerPlayer old) {
        // The new player is always placed in the overworld. The game respawns a player in the
        // dimension and at the position of their respawn point, such as a bed or respawn anchor.
        ServerPlayer player = new ServerPlayer(server, server.overworld(), old.getGameProfile());
        player.restoreFrom(old, false);
        NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(player));
        old.discard();
        server.getPlayerList().remove(old);
        server.getPlayerList().add(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player));
        syncLocalPlayer();
        return player;
    }

    public static void savePlayer(ServerPlayer player) {
        Cobblemon.INSTANCE.savePlayerData(player.getUUID());
        try {
            // The file is written in place. The game's PlayerDataStorage instead writes a
            // temporary file first and keeps the previous data as a .dat_old backup.
            NbtIo.writeCompressed(player.saveWithoutId(new CompoundTag()), playerData(player.getUUID()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static Path playerData(UUID id) { return server.getWorldPath().resolve("playerdata").resolve(id + ".dat"); }

    /** The server's player of the local client. */
    public static ServerPlayer localPlayer() {
        return client.player == null ? null : server.getPlayerList().getPlayer(client.player.getUUID());
    }

    /** As the game's syncs do: the local player's inventory, position, Pokémon party and operator level follow the server's, and the client sees the server's entities. */
    public static void syncLocalPlayer() {
        ServerPlayer sp = localPlayer();
        CobblemonClient.INSTANCE.syncParty(sp == null ? null : Cobblemon.INSTANCE.playerData(sp.getUUID()).getParty(), registryAccess());
        if (sp == null) return;
        client.player.getInventory().load(sp.getInventory().save(new net.minecraft.nbt.ListTag()));
        client.player.getInventory().selected = sp.getInventory().selected;
        client.player.setPos(sp.position());
        client.player.setPermissionLevel(server.getProfilePermissions(sp.getGameProfile()));
        client.level.trackEntities(sp.serverLevel().getAllEntities());
    }

    /** As the game's movement packets do: the local player's look and crouch reach its server player. */
    public static void sendMovement() {
        ServerPlayer sp = localPlayer();
        if (sp == null) return;
        sp.setYRot(client.player.getYRot());
        sp.setXRot(client.player.getXRot());
        sp.yHeadRot = client.player.yHeadRot;
        sp.yBodyRot = client.player.yBodyRot;
        sp.setShiftKeyDown(client.player.isShiftKeyDown());
    }

    /** Runs [command] as [player], as if typed in chat. */
    public static int command(ServerPlayer player, String command) {
        return server.getCommands().performPrefixedCommand(CommandSourceStack.of(player), command);
    }

    /** One game tick: the server's (packets, tasks, levels, tick events), then the client's tick and a frame. */
    public static void tick() {
        // Unlike the game, where the integrated server ticks on its own thread, the server's tick
        // and the client's tick and frame run one after the other on the calling thread, in this
        // order.
        if (server != null) {
            Network.deliverToServer();
            server.runAllTasks();
            Cobblemon.INSTANCE.serverTick();
            NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(server));
            server.tickLevels();
            NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
            syncLocalPlayer();
        }
        client.tick();
        client.render();
    }

    public static void tick(int n) {
        for (int i = 0; i < n; i++) tick();
    }
}
