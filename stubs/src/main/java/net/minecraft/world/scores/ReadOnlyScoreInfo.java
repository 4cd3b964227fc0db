// Stand-in for Minecraft's ReadOnlyScoreInfo (the host is served by no registry): one holder's score.
package net.minecraft.world.scores;

public interface ReadOnlyScoreInfo {
    int value();
}
