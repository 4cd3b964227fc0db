// The stand-in host's mixin loader (part of the stand-in host), a Java agent (-javaagent:<stubs
// jar>): as the game's loader does, it boots Mixin, adds every config named by a [[mixins]] entry of
// a META-INF/neoforge.mods.toml on the class path, and hands the bytes of each game or mod class
// to Mixin as the class loads. A mixin that fails to apply stops the game, as it crashes the real
// one: the JVM would otherwise ignore the error and load the class unmixed.
package standin.mixin;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class MixinAgent implements ClassFileTransformer {
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";
    /** The JVM's own error stream: a test runner may swap System.err for one a halt would lose. */
    private static final PrintStream ERR = System.err;
    private static final Pattern CONFIG = Pattern.compile("^\\s*config\\s*=\\s*\"([^\"]+)\"");

    private final IMixinTransformer transformer;
    private final Set<Path> gameRoots;
    private final Map<String, Boolean> inGame = new ConcurrentHashMap<>();

    private MixinAgent(IMixinTransformer transformer, Set<Path> gameRoots) {
        this.transformer = transformer;
        this.gameRoots = gameRoots;
    }

    public static void premain(String args, Instrumentation instrumentation) throws Exception {
        MixinBootstrap.init();
        Set<Path> roots = new HashSet<>();
        roots.add(root(MixinAgent.class.getProtectionDomain().getCodeSource().getLocation()));
        for (URL toml : Collections.list(ClassLoader.getSystemClassLoader().getResources(MODS_TOML))) {
            roots.add(root(toml));
            for (String config : mixinConfigs(toml)) {
                if (ClassLoader.getSystemResource(config) == null) throw new IllegalStateException("No mixin config " + config + " (named in " + toml + ")");
                Mixins.addConfiguration(config);
            }
        }
        // The side is always CLIENT here. The game's loader sets it from the distribution it runs.
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        instrumentation.addTransformer(new MixinAgent(MixinHostService.transformerFactory().createTransformer(), roots));
    }

    /** The config of every [[mixins]] table of a mods.toml. */
    static List<String> mixinConfigs(URL toml) {
        List<String> out = new ArrayList<>();
        String text;
        try (InputStream in = toml.openStream()) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // Only a one-line config = "..." inside a [[mixins]] table is read. The game's loader
        // parses full TOML, so other spellings of the entry are missed here.
        boolean inMixins = false;
        for (String line : text.split("\\R")) {
            String t = line.strip();
            if (t.startsWith("[")) inMixins = t.replace(" ", "").equals("[[mixins]]");
            Matcher m = CONFIG.matcher(line);
            if (inMixins && m.find()) out.add(m.group(1));
        }
        return out;
    }

    /** The class-path root (folder or jar) that holds [resource] or a class of it. */
    private static Path root(URL url) {
        try {
            String s = url.toString();
            if (s.startsWith("jar:")) return Path.of(new URL(s.substring(4, s.indexOf("!/"))).toURI());
            if (s.endsWith(MODS_TOML)) s = s.substring(0, s.length() - MODS_TOML.length());
            return Path.of(new URL(s).toURI());
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Unusable class-path location " + url, e);
        }
    }

    @Override
    public byte[] transform(ClassLoader loader, String className, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
        if (loader == null || redefined != null || className == null || className.startsWith("standin/mixin/")) return null;
        if (domain == null || domain.getCodeSource() == null || domain.getCodeSource().getLocation() == null) return null;
        URL location = domain.getCodeSource().getLocation();
        if (!inGame.computeIfAbsent(location.toString(), k -> gameRoots.contains(root(location)))) return null;
        String name = className.replace('/', '.');
        try {
            byte[] out = transformer.transformClassBytes(name, name, bytes);
            return out == bytes ? null : out;
        } catch (Throwable t) {
            ERR.println("[standin.mixin] The mixins for " + name + " failed to apply; the game stops.");
            t.printStackTrace(ERR);
            ERR.flush();
            Runtime.getRuntime().halt(1);
            return null;
        }
    }
}
