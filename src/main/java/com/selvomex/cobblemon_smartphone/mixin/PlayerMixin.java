/*
 * Adds a preferences CompoundTag to every Player through PreferencesSaver and stores it in the
 * player's save data. The tag is written after vanilla fills the save compound, and replaced from
 * it after vanilla reads it. Callers get the live tag itself, so their edits are what gets saved.
 */
package com.selvomex.cobblemon_smartphone.mixin;

import com.selvomex.cobblemon_smartphone.util.PreferencesSaver;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Gives every player the smartphone's preferences tag, saved in the player's data under
 * "cobblemonsmartphone_preferences".
 */
@Mixin(Player.class)
public abstract class PlayerMixin implements PreferencesSaver {
    @Unique
    private static final String cobblemonsmartphone$KEY = "cobblemonsmartphone_preferences";

    /**
     * Starts empty, so a player whose save has no such key keeps an empty tag.
     */
    @Unique
    private CompoundTag cobblemonsmartphone$preferences = new CompoundTag();

    @Override
    public CompoundTag cobblemonsmartphone$getSavedPreferences() {
        return cobblemonsmartphone$preferences;
    }

    @Inject(method = "addAdditionalSaveData", at = @At("RETURN"))
    private void cobblemonsmartphone$savePreferences(CompoundTag tag, CallbackInfo ci) {
        // The same tag object goes into the save compound, with no copy taken here.
        tag.put(cobblemonsmartphone$KEY, cobblemonsmartphone$preferences);
    }

    @Inject(method = "readAdditionalSaveData", at = @At("RETURN"))
    private void cobblemonsmartphone$loadPreferences(CompoundTag tag, CallbackInfo ci) {
        // A missing key, or a value of another tag type under it, keeps the current tag instead of
        // clearing it.
        if (tag.contains(cobblemonsmartphone$KEY, Tag.TAG_COMPOUND)) {
            cobblemonsmartphone$preferences = tag.getCompound(cobblemonsmartphone$KEY);
        }
    }
}
