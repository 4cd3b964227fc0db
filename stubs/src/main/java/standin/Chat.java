// The launcher's record of the chat and action-bar lines each player has been shown (part of the
// stand-in host), for the console to print and for tests to read.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.network.chat.Component;

public final class Chat {
    public record Line(Component message, boolean actionBar) {
        @Override public String toString() { return (actionBar ? "[action bar] " : "") + message.getString(); }
    }

    private static final Map<UUID, List<Line>> LINES = new ConcurrentHashMap<>();

    private Chat() {}

    public static void add(UUID player, Component message, boolean actionBar) {
        System.out.println("[chat " + player.toString().substring(0, 8) + "] " + (actionBar ? "[action bar] " : "") + message.getString());
        lines(player).add(new Line(message, actionBar));
    }

    public static List<Line> lines(UUID player) {
        return LINES.computeIfAbsent(player, k -> java.util.Collections.synchronizedList(new ArrayList<>()));
    }

    /** The text of every line [player] has been shown, oldest first. */
    public static List<String> texts(UUID player) {
        synchronized (lines(player)) {
            return lines(player).stream().map(l -> l.message().getString()).toList();
        }
    }
}
