// Stand-in for Minecraft's ClientLevel (the host is served by no registry): the client's copy of
// the level the local player is in. The host tracks the integrated server's entities into it each
// tick, as the game's entity tracking sends them to the client.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private final List<AbstractClientPlayer> players = new ArrayList<>();

    public ClientLevel(ResourceKey<Level> dimension) { super(dimension, true); }

    @Override public List<AbstractClientPlayer> players() { return players; }

    /** The host's part: the entities the server has in this dimension. */
    public void trackEntities(List<Entity> tracked) {
        entities.clear();
        entities.addAll(tracked);
    }

    /** Time moves on; the tracked entities are the server's to tick. */
    @Override public void tick() {
        List<Entity> tracked = new ArrayList<>(entities);
        entities.clear();
        super.tick();
        entities.addAll(tracked);
    }

    public Iterable<Entity> entitiesForRendering() {
        List<Entity> all = new ArrayList<>(entities);
        all.addAll(players);
        return all;
    }

    /** A particle for this client's eyes only; the host draws none. */
    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {}
}
