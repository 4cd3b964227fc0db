// Stand-in for Minecraft's DefaultPlayerSkin (the host is served by no registry): the game's built-in
// skin a player without a downloaded one wears, chosen by UUID.
package net.minecraft.client.resources;

import java.util.UUID;
import net.minecraft.resources.ResourceLocation;

public final class DefaultPlayerSkin {
    /**
     * The game has more skins, so picks differ.
     */
    private static final PlayerSkin[] SKINS = {
        new PlayerSkin(ResourceLocation.withDefaultNamespace("textures/entity/player/wide/steve.png")),
        new PlayerSkin(ResourceLocation.withDefaultNamespace("textures/entity/player/slim/alex.png")),
    };

    private DefaultPlayerSkin() {}

    public static PlayerSkin get(UUID uuid) { return SKINS[Math.floorMod(uuid.hashCode(), SKINS.length)]; }
}
