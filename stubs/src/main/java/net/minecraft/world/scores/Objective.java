// Stand-in for Minecraft's scoreboard Objective (the host is served by no registry): a score with a
// value per holder name.
package net.minecraft.world.scores;

import java.util.Map;

public record Objective(Map<String, Integer> scores) {}
