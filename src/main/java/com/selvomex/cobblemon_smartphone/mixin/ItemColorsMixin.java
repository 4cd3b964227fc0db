/*
 * Adds client item color providers to the default ItemColors once vanilla has built it, so the
 * ribbon, bowtie and SD card items get a per-stack tint. Each provider colors only tint layer 0
 * and returns -1 for any other layer, which leaves those layers uncolored.
 */
package com.selvomex.cobblemon_smartphone.mixin;

import com.selvomex.cobblemon_smartphone.item.SdCardItem;
import com.selvomex.cobblemon_smartphone.registry.CobblemonSmartphoneItems;
import com.selvomex.cobblemon_smartphone.util.SmartphoneHelper;

import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.color.item.ItemColors;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Applies the tint for the Rotom Ribbon, the Rotom Bowtie and the SD card via ItemColors.register.
 */
@Mixin(ItemColors.class)
public abstract class ItemColorsMixin {

    /**
     * Injecting at RETURN runs after the vanilla registrations, when the finished instance is
     * available from the callback.
     */
    @Inject(method = "createDefault(Lnet/minecraft/client/color/block/BlockColors;)Lnet/minecraft/client/color/item/ItemColors;", at = @At("RETURN"))
    private static void cobblemon_smartphone$registerRibbonColors(BlockColors blockColors, CallbackInfoReturnable<ItemColors> cir) {
        // The instance is changed in place, and the method's return value is not replaced.
        ItemColors itemColors = cir.getReturnValue();
        // Ribbon and bowtie share one provider, whose color SmartphoneHelper reads from each
        // stack.
        itemColors.register(
                (itemStack, tintIndex) -> tintIndex == 0 ? SmartphoneHelper.INSTANCE.getRibbonTintColor(itemStack) : -1,
                new net.minecraft.world.level.ItemLike[] {
                        CobblemonSmartphoneItems.INSTANCE.getROTOM_RIBBON(),
                        CobblemonSmartphoneItems.INSTANCE.getROTOM_BOWTIE()
                }
        );
        // For the SD card, layer 0 takes SdCardItem's stack color, while a tint index of 1 yields
        // -1.
        itemColors.register(
                (itemStack, tintIndex) -> tintIndex == 0 ? SdCardItem.getTintColor(itemStack) : -1,
                new net.minecraft.world.level.ItemLike[] { CobblemonSmartphoneItems.INSTANCE.getSD_CARD() }
        );
    }
}
