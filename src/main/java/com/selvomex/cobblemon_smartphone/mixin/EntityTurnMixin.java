/*
 * Redirects mouse-look to the Rotom drone: an injection at the head of Entity.turn passes the
 * rotation deltas to RotomDroneClientManager and cancels the vanilla turn, so the player's own
 * view stays still while the drone is active.
 */
package com.selvomex.cobblemon_smartphone.mixin;

import com.selvomex.cobblemon_smartphone.client.RotomDroneClientManager;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * While the Rotom drone flies, the mouse turns the drone's camera instead of the local player.
 */
@Mixin(Entity.class)
public abstract class EntityTurnMixin {
    @Inject(method = "turn(DD)V", at = @At("HEAD"), cancellable = true)
    private void cobblemonsmartphone$turnDrone(double yRotDelta, double xRotDelta, CallbackInfo ci) {
        // The identity check against the local client player leaves every other entity, which
        // shares Entity.turn, turning as usual.
        if (RotomDroneClientManager.isActive() && (Object) this == Minecraft.getInstance().player) {
            RotomDroneClientManager.INSTANCE.turn(yRotDelta, xRotDelta);
            ci.cancel();
        }
    }
}
