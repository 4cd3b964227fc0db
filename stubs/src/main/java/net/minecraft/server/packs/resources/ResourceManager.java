// Stand-in for Minecraft's ResourceManager (the host is served by no registry): files by id under
// one root of the packs ("assets" on the client). CLIENT reads them from the class path, where the
// game would read the mod's resource pack.
package net.minecraft.server.packs.resources;

import java.io.InputStream;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;

public interface ResourceManager {
    Optional<Resource> getResource(ResourceLocation id);

    ResourceManager CLIENT = id -> {
        String path = "assets/" + id.getNamespace() + "/" + id.getPath();
        if (ResourceManager.class.getClassLoader().getResource(path) == null) return Optional.empty();
        return Optional.of(() -> {
            InputStream in = ResourceManager.class.getClassLoader().getResourceAsStream(path);
            if (in == null) throw new java.io.FileNotFoundException(path);
            return in;
        });
    };
}
