// Stand-in for Minecraft's LevelResource (the host is served by no registry): a place inside the
// world folder, resolved by MinecraftServer.getWorldPath.
package net.minecraft.world.level.storage;

public final class LevelResource {
    public static final LevelResource ROOT = new LevelResource(".");

    private final String id;

    public LevelResource(String id) { this.id = id; }

    public String getId() { return id; }
}
