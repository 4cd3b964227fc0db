package com.selvomex.neoforge.keybind

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import com.selvomex.cobblemon_smartphone.client.SmartphoneClientItemHandler
import com.selvomex.cobblemon_smartphone.client.render.RotomPlayerRenderLayer
import com.selvomex.cobblemon_smartphone.client.scanner.ScannerManager
import com.selvomex.cobblemon_smartphone.item.SmartphoneItem
import com.selvomex.cobblemon_smartphone.util.SmartphoneHelper
import net.minecraft.client.Minecraft
import net.minecraft.network.chat.Component
import net.minecraft.world.phys.EntityHitResult

/**
 * What the phone's keys do on the client, and the keybind work done each client tick.
 */
object NeoForgeSmartphoneKeybindHandler {
    /** Opens the phone the player holds, else the first one carried. */
    fun handleKeybind() {
        val mc = Minecraft.getInstance()
        val player = mc.player ?: return
        // The key does nothing while any screen is open.
        if (mc.screen != null) return
        // A held or equipped phone comes first, then the first phone in the main inventory.
        val stack = SmartphoneHelper.getEquippedSmartphone(player)
            ?: player.inventory.items.firstOrNull { it.item is SmartphoneItem }
        if (stack == null) {
            player.displayClientMessage(Component.translatable("message.cobblemon_smartphone.no_smartphone"), true)
            return
        }
        SmartphoneClientItemHandler.handleUseOnClient(player, (stack.item as SmartphoneItem).color, stack)
    }

    /**
     * Raises the phone as the Rotom's scanner (while the key is held) and asks the Rotom to scan the
     * Pokémon under the crosshair first, when it is within the scan radius.
     */
    fun handleScannerKeybind() {
        val mc = Minecraft.getInstance()
        val player = mc.player ?: return
        // The checks run in order: a Rotom phone must be equipped, then manual scanning must be
        // allowed. Only then is the scanner raised.
        if (SmartphoneHelper.getEquippedRotomPhone(player) == null) {
            player.displayClientMessage(Component.translatable("message.cobblemon_smartphone.no_rotom_phone_equipped"), true)
            return
        }
        if (!SmartphoneClientItemHandler.isClientManualScanEnabled()) {
            player.displayClientMessage(Component.translatable("message.cobblemon_smartphone.rotom_scan.manual_disabled"), true)
            return
        }
        ScannerManager.activate()
        // The scanner stays raised when nothing is aimed at; only a Pokémon entity gets a priority
        // request.
        val target = (mc.hitResult as? EntityHitResult)?.entity as? PokemonEntity ?: return
        val radius = SmartphoneClientItemHandler.getClientScanRadius()
        // Squared distances are compared, so a radius of 4 allows a squared distance of up to 16.
        if (player.distanceToSqr(target) > radius * radius) return
        SmartphoneClientItemHandler.sendScanPriorityPacket(target.id)
    }

    /** The scanner is put away when its key is let go; once no phone screen is open, the phone the apps worked with is no longer their context. */
    fun onClientTick(mc: Minecraft) {
        // Runs every client tick, whether or not any key is pressed.
        ScannerManager.tick(mc)
        // The context is cleared on every tick with no phone screen, so apps never act on a phone
        // from an earlier screen.
        if (!RotomPlayerRenderLayer.isSmartphoneScreen(mc.screen)) {
            SmartphoneHelper.contextSmartphone = null
            SmartphoneHelper.contextColor = null
        }
    }
}
