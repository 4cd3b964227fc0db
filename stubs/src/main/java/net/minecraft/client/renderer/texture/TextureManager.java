// Stand-in for Minecraft's TextureManager (the host is served by no registry): textures by id, each
// loaded on first request from assets/<namespace>/<path> through the resource manager. A missing or
// unreadable image gives the game's missing-texture pattern (magenta and black squares).
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

public class TextureManager {
    private final ResourceManager resources;
    private final Map<ResourceLocation, AbstractTexture> textures = new HashMap<>();

    public TextureManager(ResourceManager resources) { this.resources = resources; }

    public AbstractTexture getTexture(ResourceLocation id) { return textures.computeIfAbsent(id, this::load); }

    public void register(ResourceLocation id, AbstractTexture texture) {
        AbstractTexture old = textures.put(id, texture);
        if (old != null && old != texture) old.close();
    }

    /** Forgets a texture and frees it. */
    public void release(ResourceLocation id) {
        AbstractTexture old = textures.remove(id);
        if (old != null) old.close();
    }

    private AbstractTexture load(ResourceLocation id) {
        Optional<Resource> res = resources.getResource(id);
        if (res.isPresent()) {
            try (InputStream in = res.get().open()) {
                return new DynamicTexture(NativeImage.read(in));
            } catch (IOException ignored) {
                // an unreadable image shows as missing, as in the game
            }
        }
        NativeImage missing = new NativeImage(16, 16, false);
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) missing.setPixelRGBA(x, y, (x < 8) ^ (y < 8) ? 0xFFF800F8 : 0xFF000000);
        }
        return new DynamicTexture(missing);
    }
}
