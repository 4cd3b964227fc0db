// Stand-in for Minecraft's Scoreboard (the host is served by no registry): objectives by name, each
// with the scores of its holders (players by name). Nothing the launcher runs adds one.
package net.minecraft.world.scores;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.world.entity.player.Player;

public class Scoreboard {
    private final Map<String, Objective> objectives = new ConcurrentHashMap<>();

    public Objective getObjective(String name) { return objectives.get(name); }

    /** The holder's score on [objective], or null when it has none. */
    public ReadOnlyScoreInfo getPlayerScoreInfo(Player holder, Objective objective) {
        Integer value = objective.scores().get(holder.getScoreboardName());
        return value == null ? null : () -> value;
    }
}
