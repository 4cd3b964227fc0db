/*
 * Blocks client attack, use and pick-block input at its start while drone mode is active. The use
 * key is redirected to the drone's right-click handler. When drone mode is inactive, every hook
 * falls through to vanilla behaviour.
 */
package com.selvomex.cobblemon_smartphone.mixin;

import com.selvomex.cobblemon_smartphone.client.RotomDroneClientManager;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Minecraft.class)
public abstract class MinecraftClientMixin {

    @Inject(method = "startAttack()Z", at = @At("HEAD"), cancellable = true)
    private void cobblemonsmartphone$blockAttackInDrone(CallbackInfoReturnable<Boolean> cir) {
        if (RotomDroneClientManager.isActive()) {
            // Setting a return value cancels the vanilla body, and false is returned to the caller
            // as the attack result.
            cir.setReturnValue(false);
        }
    }

    @Inject(method = "continueAttack(Z)V", at = @At("HEAD"), cancellable = true)
    private void cobblemonsmartphone$blockContinueAttackInDrone(boolean leftClick, CallbackInfo ci) {
        if (RotomDroneClientManager.isActive()) {
            // Cancelling the held-attack continuation stops block breaking and repeated attacks
            // while flying the drone.
            ci.cancel();
        }
    }

    /**
     * The use key takes the drone's aerial photo instead of using the held item.
     */
    @Inject(method = "startUseItem()V", at = @At("HEAD"), cancellable = true)
    private void cobblemonsmartphone$blockUseItemInDrone(CallbackInfo ci) {
        if (RotomDroneClientManager.isActive()) {
            RotomDroneClientManager.onRightClick();
            ci.cancel();
        }
    }

    @Inject(method = "pickBlock()V", at = @At("HEAD"), cancellable = true)
    private void cobblemonsmartphone$blockPickBlockInDrone(CallbackInfo ci) {
        if (RotomDroneClientManager.isActive()) {
            // Pick-block is cancelled outright with no replacement action.
            ci.cancel();
        }
    }
}
