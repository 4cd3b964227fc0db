// Stand-in for Minecraft's ServerLevel (the host is served by no registry): a dimension of the
// server, with its players, its saved data and its chunk source, whose generator (standin.Worldgen)
// answers which biome lies where.
package net.minecraft.server.level;

import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource;
    private final DimensionDataStorage dataStorage;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
        this.chunkSource = new ServerChunkCache(standin.Worldgen.generator(server.registryAccess(), dimension));
        String folder = dimension == Level.OVERWORLD ? "data" : dimension.location().getPath() + "/data";
        this.dataStorage = new DimensionDataStorage(server.getWorldPath().resolve(folder));
    }

    /** The level's saved data, under the world folder. */
    public DimensionDataStorage getDataStorage() { return dataStorage; }

    public RegistryAccess registryAccess() { return server.registryAccess(); }

    public ServerChunkCache getChunkSource() { return chunkSource; }

    public Holder<Biome> getBiome(BlockPos pos) {
        // Y is ignored, unlike the game's 3D biomes.
        return chunkSource.getGenerator().getBiomeSource().biomeAt(pos.getX(), pos.getZ());
    }

    public Entity getEntity(UUID uuid) {
        for (Entity e : getAllEntities()) if (e.getUUID().equals(uuid)) return e;
        for (ServerPlayer p : players()) if (p.getUUID().equals(uuid)) return p;
        return null;
    }

    /** Particles for the players watching; the host draws none, so it only counts them out. */
    public <T extends ParticleOptions> int sendParticles(T type, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        // Returns count, unlike the game, which returns how many players were sent the packet.
        return count;
    }

    @Override public List<ServerPlayer> players() {
        return server.getPlayerList().getPlayers().stream().filter(p -> p.level() == this).toList();
    }
}
