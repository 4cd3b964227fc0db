// Stand-in for Minecraft's scoreboard Objective (the host is served by no registry): a named score
// with a value per holder name.
package net.minecraft.world.scores;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public record Objective(String name, Map<String, Integer> scores) {
    public Objective(String name) { this(name, new ConcurrentHashMap<>()); }

    public String getName() { return name; }

    public void setScore(String holder, int value) { scores.put(holder, value); }
}
