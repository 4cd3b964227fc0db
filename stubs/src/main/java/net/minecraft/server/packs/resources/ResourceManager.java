// Stand-in for Minecraft's ResourceManager (the host is served by no registry): files by id under
// one root of the packs ("assets" on the client, "data" on the server). CLIENT and SERVER read them
// from the class path, where the game would read the mod's resource pack and the data packs.
package net.minecraft.server.packs.resources;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import net.minecraft.resources.ResourceLocation;
import standin.Resources;

public interface ResourceManager {
    Optional<Resource> getResource(ResourceLocation id);

    default Resource getResourceOrThrow(ResourceLocation id) throws java.io.FileNotFoundException {
        Optional<Resource> found = getResource(id);
        if (found.isEmpty()) throw new java.io.FileNotFoundException(id.toString());
        return found.get();
    }

    /** Every file under the folder [path] of each namespace whose id passes [filter], by id. */
    Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter);

    ResourceManager CLIENT = classPath("assets");
    ResourceManager SERVER = classPath("data");

    static ResourceManager classPath(String root) {
        ClassLoader loader = ResourceManager.class.getClassLoader();
        return new ResourceManager() {
            private Resource open(String file) {
                return () -> {
                    InputStream in = loader.getResourceAsStream(file);
                    if (in == null) throw new java.io.FileNotFoundException(file);
                    return in;
                };
            }

            @Override public Optional<Resource> getResource(ResourceLocation id) {
                String file = root + "/" + id.getNamespace() + "/" + id.getPath();
                return loader.getResource(file) == null ? Optional.empty() : Optional.of(open(file));
            }

            @Override public Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter) {
                Map<ResourceLocation, Resource> out = new LinkedHashMap<>();
                for (String namespace : Resources.namespaces(root)) {
                    String prefix = root + "/" + namespace + "/";
                    for (String file : Resources.list(prefix + path + "/")) {
                        ResourceLocation id = ResourceLocation.tryParse(namespace + ":" + file.substring(prefix.length()));
                        if (id != null && filter.test(id)) out.put(id, open(file));
                    }
                }
                return out;
            }
        };
    }
}
