// The launcher's mod discovery (part of the stand-in host): as the game's loader does, it reads the
// class files of every class-path root that holds META-INF/neoforge.mods.toml, without loading them,
// and finds the @Mod entry classes, the @EventBusSubscriber classes, the JEI plugins and the voice-chat
// plugins.
package standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

public final class ModScanner {
    private static final String MOD = "Lnet/neoforged/fml/common/Mod;";
    private static final String SUBSCRIBER = "Lnet/neoforged/fml/common/EventBusSubscriber;";
    private static final String JEI_PLUGIN = "Lmezz/jei/api/JeiPlugin;";
    private static final String VOICECHAT_PLUGIN = "Lde/maxhenkel/voicechat/api/ForgeVoicechatPlugin;";

    public record Found(List<String> modClasses, List<String> subscriberClasses, List<String> jeiPlugins,
                        List<String> voicechatPlugins) {}

    private ModScanner() {}

    public static Found scan() {
        List<String> mods = new ArrayList<>();
        List<String> subscribers = new ArrayList<>();
        List<String> jei = new ArrayList<>();
        List<String> plugins = new ArrayList<>();
        // Only class-path roots are read: jars nested in a mod jar are never opened here, unlike
        // NeoForge, which also loads mods packed as jar-in-jar.
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            Path root = Path.of(entry);
            try {
                if (Files.isDirectory(root) && Files.exists(root.resolve("META-INF/neoforge.mods.toml"))) {
                    try (Stream<Path> s = Files.walk(root)) {
                        for (Path p : s.filter(p -> p.toString().endsWith(".class")).toList()) {
                            try (InputStream in = Files.newInputStream(p)) {
                                read(in, mods, subscribers, jei, plugins);
                            }
                        }
                    }
                } else if (entry.endsWith(".jar") && Files.isRegularFile(root)) {
                    try (JarFile jar = new JarFile(root.toFile())) {
                        if (jar.getEntry("META-INF/neoforge.mods.toml") == null) continue;
                        for (JarEntry e : jar.stream().filter(e -> e.getName().endsWith(".class")).toList()) {
                            try (InputStream in = jar.getInputStream(e)) {
                                read(in, mods, subscribers, jei, plugins);
                            }
                        }
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return new Found(mods, subscribers, jei, plugins);
    }

    private static void read(InputStream in, List<String> mods, List<String> subscribers, List<String> jei,
                             List<String> plugins) throws IOException {
        ClassReader reader = new ClassReader(in);
        String name = reader.getClassName().replace('/', '.');
        reader.accept(new ClassVisitor(Opcodes.ASM9) {
            @Override public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                if (descriptor.equals(MOD)) mods.add(name);
                if (descriptor.equals(SUBSCRIBER)) subscribers.add(name);
                if (descriptor.equals(JEI_PLUGIN)) jei.add(name);
                if (descriptor.equals(VOICECHAT_PLUGIN)) plugins.add(name);
                return null;
            }
        }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
    }
}
