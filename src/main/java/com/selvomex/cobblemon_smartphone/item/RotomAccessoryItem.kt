/*
 * Handles ribbon ("bow"), bowtie ("tie") and remover ("remove") items for a Rotom phone that
 * SmartphoneHelper finds on the player. Accessory colour is kept on both the item stack and the
 * phone; when none is stored, the default is pink for a bow and light blue for a tie. use tries
 * dye recolouring first, then the enabled check, then the phone lookup, and then either removal or
 * equipping. Item, phone and inventory changes run only on the server, while both sides return
 * matching success or fail results so the client predicts the outcome.
 */
package com.selvomex.cobblemon_smartphone.item

import com.selvomex.cobblemon_smartphone.server.RotomServerManager
import com.selvomex.cobblemon_smartphone.util.SmartphoneHelper

import net.minecraft.network.chat.Component
import net.minecraft.server.level.ServerPlayer
import net.minecraft.sounds.SoundEvents
import net.minecraft.sounds.SoundSource
import net.minecraft.world.InteractionHand
import net.minecraft.world.InteractionResultHolder
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.DyeColor
import net.minecraft.world.item.DyeItem
import net.minecraft.world.item.Item
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.TooltipFlag
import net.minecraft.world.level.Level

/**
 * accessoryType selects all behaviour; only "bow" and "tie" get coloured names and colour tooltip
 * lines.
 */
class RotomAccessoryItem(
    val accessoryType: String,
    properties: Properties = Properties().stacksTo(16)
) : Item(properties) {

    override fun getName(stack: ItemStack): Component {
        val baseName = super.getName(stack)

        // An uncoloured ribbon still gets the colour form of its name, with pink passed as the
        // colour argument.
        return if (accessoryType == "bow") {
            val color = SmartphoneHelper.getRibbonDyeColor(stack) ?: DyeColor.PINK
            Component.translatable(
                "item.cobblemon_smartphone.rotom_ribbon.colored",
                baseName,
                Component.translatable("color.minecraft.${color.serializedName}")
            )
        } else if (accessoryType == "tie") {
            val color = SmartphoneHelper.getBowtieDyeColor(stack) ?: DyeColor.LIGHT_BLUE
            Component.translatable(
                "item.cobblemon_smartphone.rotom_bowtie.colored",
                baseName,
                Component.translatable("color.minecraft.${color.serializedName}")
            )
        } else {
            baseName
        }
    }

    /**
     * Every branch returns sidedSuccess or fail built from heldStack. A stack with no stored
     * colour is treated as having its default colour.
     */
    override fun use(level: Level, player: Player, usedHand: InteractionHand): InteractionResultHolder<ItemStack> {
        val heldStack = player.getItemInHand(usedHand)

        // Recolouring needs a dye in the other hand and a colour change. If the dye matches the
        // current colour, control falls through to the equip logic below.
        if (accessoryType == "bow" || accessoryType == "tie") {
            val otherHand = if (usedHand == InteractionHand.MAIN_HAND) InteractionHand.OFF_HAND else InteractionHand.MAIN_HAND
            val otherStack = player.getItemInHand(otherHand)

            if (otherStack.item is DyeItem) {
                val targetColor = (otherStack.item as DyeItem).dyeColor
                val defaultColor = if (accessoryType == "bow") DyeColor.PINK else DyeColor.LIGHT_BLUE
                val currentColor = (if (accessoryType == "bow") {
                    SmartphoneHelper.getRibbonDyeColor(heldStack)
                } else {
                    SmartphoneHelper.getBowtieDyeColor(heldStack)
                }) ?: defaultColor

                if (currentColor != targetColor) {
                    if (!level.isClientSide) {
                        // A single item is recoloured in place. From a larger stack, one item is
                        // split off as a fresh coloured stack so the rest keep their colour, and
                        // it is dropped if the inventory is full.
                        if (heldStack.count == 1) {
                            SmartphoneHelper.setAccessoryDyeColor(heldStack, targetColor)
                        } else {
                            heldStack.shrink(1)
                            val newColoredStack = if (accessoryType == "bow") {
                                SmartphoneHelper.createColoredRibbon(targetColor)
                            } else {
                                SmartphoneHelper.createColoredBowtie(targetColor)
                            }

                            if (!player.inventory.add(newColoredStack)) {
                                player.drop(newColoredStack, false)
                            }
                        }

                        // Creative players keep their dye.
                        if (!player.isCreative) {
                            otherStack.shrink(1)
                        }

                        level.playSound(
                            null,
                            player.blockPosition(),
                            SoundEvents.DYE_USE,
                            SoundSource.PLAYERS,
                            1.0f,
                            1.1f
                        )
                    }

                    // Both sides return here whenever the colour differed, so a differing dye
                    // never equips the accessory.
                    return InteractionResultHolder.sidedSuccess(heldStack, level.isClientSide)
                }
            }
        }

        // The remover skips the enabled check, so accessories can still be taken off while Rotom
        // is disabled.
        val isRemover = accessoryType == "remove"
        if (!isRemover && !SmartphoneHelper.isRotomEnabled(level.isClientSide)) {
            if (!level.isClientSide) {
                player.displayClientMessage(
                    Component.translatable("message.nbp.rotom.disabled").withColor(0xFD0100),
                    true
                )
            }
            // Fails on both sides; the message is sent only from the server.
            return InteractionResultHolder.fail(heldStack)
        }

        val rotomPhone = SmartphoneHelper.getEquippedRotomPhone(player)
        // Without an equipped phone nothing happens, and only the client shows the hint.
        if (rotomPhone == null) {
            if (level.isClientSide) {
                player.displayClientMessage(
                    Component.translatable("message.cobblemon_smartphone.no_rotom_phone_equipped")
                        .withStyle(net.minecraft.ChatFormatting.RED),
                    true
                )
            }
            return InteractionResultHolder.fail(heldStack)
        }

        val currentAccessory = SmartphoneHelper.getRotomAccessory(rotomPhone)

        if (accessoryType == "remove") {
            // Crouching with the remover defuses instead, whether or not an accessory is attached;
            // the ServerPlayer check guards the call's parameter type.
            if (player.isCrouching) {
                if (!level.isClientSide && player is ServerPlayer) {
                    RotomServerManager.defuseRotom(player, rotomPhone)
                }
                return InteractionResultHolder.sidedSuccess(heldStack, level.isClientSide)
            }

            // A plain use on a bare phone fails with a hint to crouch.
            if (currentAccessory == null) {
                if (level.isClientSide) {
                    player.displayClientMessage(
                        Component.translatable("message.cobblemon_smartphone.remover_defuse_hint")
                            .withStyle(net.minecraft.ChatFormatting.YELLOW),
                        true
                    )
                }
                return InteractionResultHolder.fail(heldStack)
            }

            if (!level.isClientSide) {
                // The returned stack is created from the phone before its accessory and colour are
                // cleared below, so this call sees the attached accessory. The remover item itself
                // is never consumed.
                val returnedItem = SmartphoneHelper.createAccessoryStackFromPhone(rotomPhone)

                SmartphoneHelper.setRotomAccessory(rotomPhone, null)
                SmartphoneHelper.setAccessoryDyeColor(rotomPhone, null)

                // A null result hands nothing back; otherwise the item goes to the inventory, or
                // is dropped when full.
                if (returnedItem != null && !player.inventory.add(returnedItem)) {
                    player.drop(returnedItem, false)
                }

                level.playSound(
                    null,
                    player.blockPosition(),
                    SoundEvents.SHEEP_SHEAR,
                    SoundSource.PLAYERS,
                    1.0f,
                    1.2f
                )

                player.displayClientMessage(
                    Component.translatable("message.cobblemon_smartphone.accessory_removed")
                        .withStyle(net.minecraft.ChatFormatting.YELLOW, net.minecraft.ChatFormatting.BOLD),
                    true
                )
            }

            return InteractionResultHolder.sidedSuccess(heldStack, level.isClientSide)
        }

        // The colour to apply comes from the held stack, e.g. an uncoloured bowtie applies light
        // blue.
        val defaultColor = if (accessoryType == "bow") DyeColor.PINK else DyeColor.LIGHT_BLUE
        val newColor = (if (accessoryType == "bow") {
            SmartphoneHelper.getRibbonDyeColor(heldStack)
        } else {
            SmartphoneHelper.getBowtieDyeColor(heldStack)
        }) ?: defaultColor

        // Any non-bow state, including no accessory at all, reads the phone's bowtie colour with a
        // light blue default.
        val currentAccColor = if (currentAccessory == "bow") {
            SmartphoneHelper.getRibbonDyeColor(rotomPhone) ?: DyeColor.PINK
        } else {
            SmartphoneHelper.getBowtieDyeColor(rotomPhone) ?: DyeColor.LIGHT_BLUE
        }

        // A duplicate is rejected only when type and colour both match. For example, an uncoloured
        // ribbon on a phone with a pink bow fails, while a red ribbon replaces it.
        if (currentAccessory == accessoryType && currentAccColor == newColor) {
            if (level.isClientSide) {
                player.displayClientMessage(
                    Component.translatable("message.cobblemon_smartphone.already_has_accessory")
                        .withStyle(net.minecraft.ChatFormatting.YELLOW),
                    true
                )
            }
            return InteractionResultHolder.fail(heldStack)
        }

        if (!level.isClientSide) {
            // The accessory being replaced goes back to the player before it is overwritten, so
            // swapping never loses an item.
            if (currentAccessory != null) {
                val returnedItem = SmartphoneHelper.createAccessoryStackFromPhone(rotomPhone)

                if (returnedItem != null && !player.inventory.add(returnedItem)) {
                    player.drop(returnedItem, false)
                }
            }

            SmartphoneHelper.setRotomAccessory(rotomPhone, accessoryType)
            SmartphoneHelper.setAccessoryDyeColor(rotomPhone, newColor)

            // Creative players keep the held accessory.
            if (!player.isCreative) {
                heldStack.shrink(1)
            }

            level.playSound(
                null,
                player.blockPosition(),
                SoundEvents.ARMOR_EQUIP_LEATHER.value(),
                SoundSource.PLAYERS,
                1.0f,
                1.3f
            )

            // Any type other than "bow" uses the tie message.
            val messageKey = if (accessoryType == "bow") {
                "message.cobblemon_smartphone.accessory_applied_bow"
            } else {
                "message.cobblemon_smartphone.accessory_applied_tie"
            }

            val messageColor = if (accessoryType == "bow") {
                net.minecraft.ChatFormatting.LIGHT_PURPLE
            } else {
                net.minecraft.ChatFormatting.AQUA
            }

            player.displayClientMessage(
                Component.translatable(messageKey)
                    .withStyle(messageColor, net.minecraft.ChatFormatting.BOLD),
                true
            )
        }

        return InteractionResultHolder.sidedSuccess(heldStack, level.isClientSide)
    }

    /**
     * The remover, and any type besides "bow" and "tie", gets only the remover description and the
     * shared usage line.
     */
    override fun appendHoverText(
        stack: ItemStack,
        context: TooltipContext,
        tooltipComponents: MutableList<Component>,
        tooltipFlag: TooltipFlag
    ) {
        val descKey = if (accessoryType == "bow") {
            "tooltip.cobblemon_smartphone.rotom_ribbon.desc"
        } else if (accessoryType == "tie") {
            "tooltip.cobblemon_smartphone.rotom_bowtie.desc"
        } else {
            "tooltip.cobblemon_smartphone.rotom_accessory_remover.desc"
        }

        tooltipComponents.add(
            Component.translatable(descKey).withStyle(net.minecraft.ChatFormatting.GRAY)
        )

        // The shown colour uses the same default as use, so an uncoloured ribbon reads as pink.
        if (accessoryType == "bow" || accessoryType == "tie") {
            val defaultColor = if (accessoryType == "bow") DyeColor.PINK else DyeColor.LIGHT_BLUE
            val color = (if (accessoryType == "bow") {
                SmartphoneHelper.getRibbonDyeColor(stack)
            } else {
                SmartphoneHelper.getBowtieDyeColor(stack)
            }) ?: defaultColor

            val colorKey = if (accessoryType == "bow") {
                "tooltip.cobblemon_smartphone.rotom_ribbon.color"
            } else {
                "tooltip.cobblemon_smartphone.rotom_bowtie.color"
            }

            val dyeHintKey = if (accessoryType == "bow") {
                "tooltip.cobblemon_smartphone.rotom_ribbon.dye_hint"
            } else {
                "tooltip.cobblemon_smartphone.rotom_bowtie.dye_hint"
            }

            val colorFormatting = if (accessoryType == "bow") {
                net.minecraft.ChatFormatting.LIGHT_PURPLE
            } else {
                net.minecraft.ChatFormatting.AQUA
            }

            tooltipComponents.add(
                Component.translatable(
                    colorKey,
                    Component.translatable("color.minecraft.${color.serializedName}")
                ).withStyle(colorFormatting)
            )

            tooltipComponents.add(
                Component.translatable(dyeHintKey)
                    .withStyle(net.minecraft.ChatFormatting.DARK_GRAY)
            )
        }

        // Added for every accessory type, after any colour lines.
        tooltipComponents.add(
            Component.translatable("tooltip.cobblemon_smartphone.rotom_accessory.usage")
                .withStyle(net.minecraft.ChatFormatting.DARK_GRAY)
        )
    }
}
