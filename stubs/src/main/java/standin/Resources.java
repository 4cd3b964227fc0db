// The launcher's view of the resources on the class path (part of the stand-in host): the
// assets/ and data/ trees of every class-path folder and jar, as the game sees its resource and
// data packs.
package standin;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.jar.JarFile;
import java.util.stream.Stream;

public final class Resources {
    private Resources() {}

    /** Every path (with '/' separators) of a file on the class path that starts with [prefix]. */
    public static List<String> list(String prefix) {
        TreeSet<String> out = new TreeSet<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            Path root = Path.of(entry);
            try {
                if (Files.isDirectory(root)) {
                    Path start = root.resolve(prefix);
                    if (!Files.exists(start)) continue;
                    try (Stream<Path> s = Files.walk(start)) {
                        s.filter(Files::isRegularFile).forEach(p -> out.add(root.relativize(p).toString().replace(File.separatorChar, '/')));
                    }
                } else if (entry.endsWith(".jar") && Files.isRegularFile(root) && !isLibrary(entry)) {
                    try (JarFile jar = new JarFile(root.toFile())) {
                        jar.stream().filter(e -> !e.isDirectory() && e.getName().startsWith(prefix)).forEach(e -> out.add(e.getName()));
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return new ArrayList<>(out);
    }

    /** The namespaces under [root] ("assets" or "data"). */
    public static List<String> namespaces(String root) {
        TreeSet<String> out = new TreeSet<>();
        for (String path : list(root + "/")) {
            String[] parts = path.split("/");
            if (parts.length > 2) out.add(parts[1]);
        }
        return new ArrayList<>(out);
    }

    /** Jars of the served libraries hold no game resources; skipping them keeps listing quick. */
    private static boolean isLibrary(String jar) {
        return jar.contains("/org/") || jar.contains("/io/") || jar.contains("/com/google/") || jar.contains("/net/fabricmc/")
                || jar.contains("/net/neoforged/") || jar.contains("/net/jodah/") || jar.contains("/junit/") || jar.contains("/jakarta/");
    }
}
