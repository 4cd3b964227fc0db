// Stand-in for Minecraft's PlayerSkin (the host is served by no registry): the skin texture of a player.
package net.minecraft.client.resources;

import net.minecraft.resources.ResourceLocation;

public record PlayerSkin(ResourceLocation texture) {}
