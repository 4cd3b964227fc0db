// Stand-in for Minecraft's ParticleOptions (the host is served by no registry): what kind of
// particle a level spawns.
package net.minecraft.core.particles;

public interface ParticleOptions {}
