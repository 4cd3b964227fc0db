// The stand-in host's launcher: starts the game with the mod (see Host), an integrated server on
// <gameDir>/saves/world and one player with a client, ticks at 20 per second, and takes console
// commands from standard input (see Console). Arguments: [--gameDir dir] [--player name] [--op], on
// the command line or in the system property standin.args (as Maven's exec:exec passes them).
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class Launcher {
    private static final String EOF = "\u0000eof";

    private Launcher() {}

    public static void main(String[] args) throws Exception {
        Path gameDir = Path.of("run");
        String name = "Dev";
        boolean op = false;
        List<String> all = new ArrayList<>(List.of(args));
        for (String arg : System.getProperty("standin.args", "").trim().split("\\s+")) if (!arg.isEmpty()) all.add(arg);
        for (int i = 0; i < all.size(); i++) {
            switch (all.get(i)) {
                case "--gameDir" -> gameDir = Path.of(all.get(++i));
                case "--player" -> name = all.get(++i);
                case "--op" -> op = true;
                default -> throw new IllegalArgumentException("Unknown argument " + all.get(i));
            }
        }
        Host.boot(gameDir);
        Host.startServer("world");
        if (op) Host.server().setPermission(name, 4);
        Host.join(name);
        Host.tick();
        System.out.println("[standin] " + name + " is in the world. Type help for the console's commands.");

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                String line;
                while ((line = in.readLine()) != null) lines.add(line);
            } catch (Exception e) {
                e.printStackTrace();
            }
            lines.add(EOF);
        }, "console");
        reader.setDaemon(true);
        reader.start();

        while (true) {
            String line = lines.poll(50, TimeUnit.MILLISECONDS);
            if (line == null) {
                Host.tick();
                continue;
            }
            if (line.equals(EOF)) break;
            String out;
            try {
                out = Console.run(line);
            } catch (RuntimeException e) {
                out = "Error: " + e;
                e.printStackTrace();
            }
            if (out == null) break;
            System.out.println(out);
        }
        Host.stopServer();
        System.out.println("[standin] Saved and stopped.");
        System.exit(0);
    }
}
