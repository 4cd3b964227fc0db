package com.selvomex.cobblemon_smartphone.util;

import net.minecraft.nbt.CompoundTag;

/**
 * The smartphone's preferences of a player (action order, quick actions, notes, theme, radar...):
 * one compound tag that the player mixin adds to every player, saved with the player and kept on
 * respawn. Callers cast the player to this interface.
 */
public interface PreferencesSaver {
    /**
     * HiddenActionsStorage writes into the returned tag in place and makes no other save call.
     */
    CompoundTag cobblemonsmartphone$getSavedPreferences();
}
