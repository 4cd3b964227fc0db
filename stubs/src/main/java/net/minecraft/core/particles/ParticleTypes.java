// Stand-in for Minecraft's ParticleTypes (the host is served by no registry): the particles the mod
// spawns.
package net.minecraft.core.particles;

public final class ParticleTypes {
    public static final SimpleParticleType ELECTRIC_SPARK = new SimpleParticleType("electric_spark");
    public static final SimpleParticleType ENCHANT = new SimpleParticleType("enchant");
    public static final SimpleParticleType FLASH = new SimpleParticleType("flash");
    public static final SimpleParticleType HAPPY_VILLAGER = new SimpleParticleType("happy_villager");
    public static final SimpleParticleType INSTANT_EFFECT = new SimpleParticleType("instant_effect");

    private ParticleTypes() {}
}
