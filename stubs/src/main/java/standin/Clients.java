// The launcher's clients (part of the stand-in host): every joined player can have a client of its
// own, and the console plays one of them at a time in the one Minecraft client (`as <name>`).
//
// How a switch works, and why. A client's own state is of two kinds. The host's (the player and its
// level, the open screen, the mouse, the camera view, the held keys) is kept here per
// player while another client is played, and put back whole (the screen laid out again). The
// mod's is in its Kotlin objects, one set for the whole JVM, which the mod clears when its client
// leaves a world (LoggingOut) and fills again from what the server sends a joining player. So a
// switch is, for the mod's client side, its client leaving and another joining: LoggingOut for the
// one left, LoggingIn for the one taken, and the server sends the taken player what it sends at
// login (OnDatapackSyncEvent and PlayerLoggedInEvent, whose handlers in the mod only send that
// player its data and the other players' phone and Rotom states, and read its saved radar settings
// back, the ones the server already uses). The server is told of no logout: calls, drones,
// requests and voice groups stay.
// Packets sent to a client that is not played wait in its queue (Network) and are handled, in
// order, before that login sync once it is played again. So what the server keeps (posts, notes,
// preferences, notifications) is all there after a switch back, and a call state or a feed update
// sent meanwhile arrives; what only the left client knew and the server never sends again (an
// outgoing ring, a drone view, a selfie camera) ends, as on a reconnect.
// Not chosen: a replay of a player's earlier packets (it would put back notes and settings the
// player has changed since) and copies of the mod's objects (no host can see inside them).
package standin;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.client.CameraType;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public final class Clients {
    /** What a client that is not played keeps of its own. */
    private record Parked(LocalPlayer player, ClientLevel level, Screen screen,
                          double mouseX, double mouseY, CameraType view, boolean hideGui, Set<KeyMapping> held) {}

    private static final Map<UUID, Parked> PARKED = new ConcurrentHashMap<>();

    private Clients() {}

    /** Gives [player] a client, played from now on: a new level and LocalPlayer, and its packets queued. */
    static void open(Minecraft mc, ServerPlayer player) {
        mc.level = new ClientLevel(player.level().dimension());
        mc.player = new LocalPlayer(mc.level, player.getGameProfile());
        mc.level.players().add(mc.player);
        Network.connect(player.getUUID());
    }

    /** The console plays [target]'s client from now on (one is made if it has none); see the top of this file. */
    public static void play(ServerPlayer target) {
        Minecraft mc = Host.client();
        if (mc.player != null) {
            if (mc.player.getUUID().equals(target.getUUID())) return;
            NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
            Set<KeyMapping> held = new HashSet<>();
            for (KeyMapping key : KeyMapping.ALL.values()) {
                if (key.isDown()) held.add(key);
                key.setDown(false);
                while (key.consumeClick()) { /* a press not yet handled goes with the client left */ }
            }
            PARKED.put(mc.player.getUUID(), new Parked(mc.player, mc.level, mc.screen, mc.mouseX, mc.mouseY,
                    mc.options.getCameraType(), mc.options.hideGui, held));
        }
        Parked p = PARKED.remove(target.getUUID());
        if (p == null) {
            open(mc, target);
            p = new Parked(mc.player, mc.level, null, 0, 0, CameraType.FIRST_PERSON, false, Set.of());
        }
        mc.player = p.player;
        mc.level = p.level;
        mc.screen = null;
        mc.mouseX = p.mouseX;
        mc.mouseY = p.mouseY;
        mc.options.setCameraType(p.view);
        mc.options.hideGui = p.hideGui;
        for (KeyMapping key : p.held) key.setDown(true);
        Host.syncLocalPlayer();
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn());
        NeoForge.EVENT_BUS.post(new OnDatapackSyncEvent(Host.server().getPlayerList(), target));
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(target));
        // The client's screen is back, laid out again as after a window resize: it takes up its
        // phone again and asks anew for what it shows.
        mc.screen = p.screen;
        if (mc.screen != null) mc.screen.resize(mc, mc.getWindow().getGuiScaledWidth(), mc.getWindow().getGuiScaledHeight());
    }

    /** [player] left the server: its client, played or not, goes with it. */
    static void close(UUID player) {
        PARKED.remove(player);
        Network.disconnect(player);
    }
}
