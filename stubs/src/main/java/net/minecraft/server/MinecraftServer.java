// Stand-in for Minecraft's integrated MinecraftServer (the host is served by no registry): its
// levels, players, operators and task queue, over a world folder. It runs on the launcher's main
// thread: execute() queues a task for the next tick.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.players.PlayerList;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;

public class MinecraftServer {
    private final Path worldDir;
    private final PlayerList playerList = new PlayerList(this);
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Map<String, Integer> permissions = new ConcurrentHashMap<>();
    private final Commands commands = new Commands();
    private final GameProfileCache profileCache = new GameProfileCache();
    private final RegistryAccess registryAccess = new RegistryAccess();
    private final net.minecraft.world.scores.Scoreboard scoreboard = new net.minecraft.world.scores.Scoreboard();
    private final net.minecraft.world.item.crafting.RecipeManager recipeManager = new net.minecraft.world.item.crafting.RecipeManager();
    private int tickCount;

    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
        standin.Worldgen.bootstrap(registryAccess);
        for (ResourceKey<Level> key : List.of(Level.OVERWORLD, Level.NETHER, Level.END)) {
            levels.put(key, new ServerLevel(this, key));
        }
    }

    public Path getWorldPath() { return worldDir; }

    public Path getWorldPath(net.minecraft.world.level.storage.LevelResource resource) {
        return worldDir.resolve(resource.getId()).normalize();
    }

    public PlayerList getPlayerList() { return playerList; }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }

    public Iterable<ServerLevel> getAllLevels() { return new ArrayList<>(levels.values()); }

    public Commands getCommands() { return commands; }

    public GameProfileCache getProfileCache() { return profileCache; }
    public net.minecraft.commands.CommandSourceStack createCommandSourceStack() { return net.minecraft.commands.CommandSourceStack.console(this); }

    public net.minecraft.world.scores.Scoreboard getScoreboard() { return scoreboard; }

    public net.minecraft.world.item.crafting.RecipeManager getRecipeManager() { return recipeManager; }

    public RegistryAccess registryAccess() { return registryAccess; }

    public int getTickCount() { return tickCount; }

    public void execute(Runnable task) { tasks.add(task); }

    public void runAllTasks() {
        Runnable r;
        while ((r = tasks.poll()) != null) r.run();
    }

    /** The permission level of a profile: the level set with setPermission, else 0. */
    public int getProfilePermissions(GameProfile profile) { return permissions.getOrDefault(profile.getName().toLowerCase(), 0); }

    /** The launcher's part: makes a player an operator (level 1-4) or not (0). */
    public void setPermission(String name, int level) { permissions.put(name.toLowerCase(), level); }

    /** The launcher's part: one server tick after the queued tasks. */
    public void tickLevels() {
        tickCount++;
        for (ServerLevel level : levels.values()) level.tick();
    }

    /** Writes every level's dirty saved data, as the game does when it saves the world. */
    public void saveAllData() {
        for (ServerLevel level : levels.values()) level.getDataStorage().save();
    }

    /** Stops the server: the world's data is saved. */
    public void halt() {
        // Here halting only saves; the game's halt ends the server loop instead.
        saveAllData();
    }
    /**
     * As the game does at start and on /reload: mods add their reload listeners
     * (AddReloadListenerEvent), every listener prepares from the data packs, all meet at the
     * barrier, then each applies; the players online are then sent the new data (OnDatapackSyncEvent).
     */
    public void reloadResources() {
        List<PreparableReloadListener> listeners = NeoForge.EVENT_BUS.post(new AddReloadListenerEvent()).getListeners();
        CompletableFuture<Void> prepared = new CompletableFuture<>();
        PreparableReloadListener.PreparationBarrier barrier = new PreparableReloadListener.PreparationBarrier() {
            @Override public <T> CompletableFuture<T> wait(T value) { return prepared.thenApply(v -> value); }
        };
        ProfilerFiller profiler = new ProfilerFiller() {};
        // Both executors run each task at once on the calling thread, where the game prepares on
        // worker threads and applies on the server thread.
        Executor direct = Runnable::run;
        List<CompletableFuture<Void>> applied = new ArrayList<>();
        for (PreparableReloadListener l : listeners) {
            applied.add(l.reload(barrier, ResourceManager.SERVER, profiler, profiler, direct, direct));
        }
        prepared.complete(null);
        CompletableFuture.allOf(applied.toArray(CompletableFuture[]::new)).join();
        NeoForge.EVENT_BUS.post(new OnDatapackSyncEvent(playerList, null));
    }

}
