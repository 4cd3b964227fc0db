// Stand-in for Minecraft's ClientPacketListener (the host is served by no registry): the client's
// connection, here to the launcher's integrated server, and its tab list (every player online, each
// listed).
package net.minecraft.client.multiplayer;

import java.util.Collection;
import java.util.List;
import net.minecraft.server.MinecraftServer;

public class ClientPacketListener {
    private final MinecraftServer server;

    public ClientPacketListener(MinecraftServer server) { this.server = server; }

    public Collection<PlayerInfo> getOnlinePlayers() {
        return server.getPlayerList().getPlayers().stream().map(p -> new PlayerInfo(p.getGameProfile())).toList();
    }

    public Collection<PlayerInfo> getListedOnlinePlayers() { return List.copyOf(getOnlinePlayers()); }
}
