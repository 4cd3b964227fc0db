// The launcher's record of the sounds played (part of the stand-in host), for tests to read: the
// host plays no audio.
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.sounds.SoundEvent;

public final class Sounds {
    public record Played(SoundEvent sound) {}

    private static final List<Played> PLAYED = Collections.synchronizedList(new ArrayList<>());

    private Sounds() {}

    public static void play(SoundEvent sound) { PLAYED.add(new Played(sound)); }

    public static List<Played> played() {
        synchronized (PLAYED) {
            return new ArrayList<>(PLAYED);
        }
    }
}
