// Stand-in for Minecraft's SoundEvents (the host is served by no registry): the vanilla sounds this mod plays,
// in the sound registry.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    public static final SoundEvent EXPERIENCE_ORB_PICKUP = of("entity.experience_orb.pickup");
    public static final SoundEvent DYE_USE = of("item.dye.use");
    public static final SoundEvent SHEEP_SHEAR = of("entity.sheep.shear");
    public static final SoundEvent LIGHTNING_BOLT_IMPACT = of("entity.lightning_bolt.impact");
    public static final SoundEvent LIGHTNING_BOLT_THUNDER = of("entity.lightning_bolt.thunder");
    public static final SoundEvent BEACON_DEACTIVATE = of("block.beacon.deactivate");
    /**
     * The holder wraps the event directly, while the game registers it and gets a registry
     * reference holder.
     */
    public static final net.minecraft.core.Holder<SoundEvent> ARMOR_EQUIP_LEATHER = net.minecraft.core.Holder.direct(of("item.armor.equip_leather"));

    private SoundEvents() {}

    private static SoundEvent of(String path) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(path);
        return net.minecraft.core.registries.BuiltInRegistries.SOUND_EVENT.register(id, new SoundEvent(id));
    }
}
