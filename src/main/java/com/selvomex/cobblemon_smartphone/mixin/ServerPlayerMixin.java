package com.selvomex.cobblemon_smartphone.mixin;

import com.selvomex.cobblemon_smartphone.util.PreferencesSaver;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Keeps the smartphone's preferences when a player is replaced by a new one (respawn after death or
 * return from the End), whatever else the respawn keeps.
 */
@Mixin(ServerPlayer.class)
public abstract class ServerPlayerMixin {
    /**
     * This runs after vanilla copying, whether or not keepEverything is set. The old player's keys
     * are merged into the new player's fresh tag, and same-named keys take the old value.
     */
    @Inject(method = "restoreFrom", at = @At("RETURN"))
    private void cobblemonsmartphone$restorePreferences(ServerPlayer oldPlayer, boolean keepEverything, CallbackInfo ci) {
        ((PreferencesSaver) (Object) this).cobblemonsmartphone$getSavedPreferences()
                .merge(((PreferencesSaver) oldPlayer).cobblemonsmartphone$getSavedPreferences());
    }
}
