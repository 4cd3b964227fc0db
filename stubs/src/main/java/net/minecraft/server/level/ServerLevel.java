// Stand-in for Minecraft's ServerLevel (the host is served by no registry): a dimension of the
// server, with its players and its saved data.
package net.minecraft.server.level;

import java.util.List;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
        String folder = dimension == Level.OVERWORLD ? "data" : dimension.location().getPath() + "/data";
        this.dataStorage = new DimensionDataStorage(server.getWorldPath().resolve(folder));
    }

    /** The level's saved data, under the world folder. */
    public DimensionDataStorage getDataStorage() { return dataStorage; }

    public MinecraftServer getServer() { return server; }

    @Override public List<ServerPlayer> players() {
        return server.getPlayerList().getPlayers().stream().filter(p -> p.level() == this).toList();
    }
}
