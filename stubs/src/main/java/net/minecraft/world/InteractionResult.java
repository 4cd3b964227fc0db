// Stand-in for Minecraft's InteractionResult (the host is served by no registry).
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS, CONSUME, PASS, FAIL
}
