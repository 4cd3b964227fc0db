// Stand-in for Minecraft's EntityRenderDispatcher (the host is served by no registry): the entity
// renderers, the player ones by arm model, and the light an entity is drawn in (full light: the
// host's world has no light levels).
package net.minecraft.client.renderer.entity;

import java.util.EnumMap;
import java.util.Map;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.entity.Entity;

public class EntityRenderDispatcher {
    private final Map<PlayerSkin.Model, PlayerRenderer> playerRenderers = new EnumMap<>(PlayerSkin.Model.class);

    public EntityRenderDispatcher() {
        for (PlayerSkin.Model model : PlayerSkin.Model.values()) playerRenderers.put(model, new PlayerRenderer());
    }

    public Map<PlayerSkin.Model, PlayerRenderer> getSkinMap() { return playerRenderers; }

    public int getPackedLightCoords(Entity entity, float partialTick) { return LightTexture.FULL_BRIGHT; }
}
