// Stand-in for Minecraft's PlayerSkin (the host is served by no registry): the skin texture of a
// player and its arm model (wide or slim).
package net.minecraft.client.resources;

import net.minecraft.resources.ResourceLocation;

public record PlayerSkin(ResourceLocation texture, Model model) {
    public enum Model { WIDE, SLIM }

    /** The arm model follows the texture's folder, as the default skins are laid out. */
    public PlayerSkin(ResourceLocation texture) { this(texture, texture.getPath().contains("/slim/") ? Model.SLIM : Model.WIDE); }
}
