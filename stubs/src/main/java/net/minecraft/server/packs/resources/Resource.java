// Stand-in for Minecraft's Resource (the host is served by no registry): one file of a resource or
// data pack.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;

@FunctionalInterface
public interface Resource {
    InputStream open() throws IOException;
}
