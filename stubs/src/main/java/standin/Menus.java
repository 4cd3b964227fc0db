// The launcher's record of the container menus opened for each player (part of the stand-in host):
// the game would show the container screen on the player's client; tests and the console read it.
package standin;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;

public final class Menus {
    public record Opened(AbstractContainerMenu menu) {}

    private static final Map<UUID, Opened> LAST = new ConcurrentHashMap<>();

    private Menus() {}

    public static void opened(ServerPlayer player, Component title, AbstractContainerMenu menu) {
        System.out.println("[menu " + player.getGameProfile().getName() + "] " + title.getString());
        LAST.put(player.getUUID(), new Opened(menu));
    }

    /** The last menu opened for [player], or null. */
    public static Opened last(ServerPlayer player) { return LAST.get(player.getUUID()); }
}
