package com.selvomex.cobblemon_smartphone.energy

import com.selvomex.cobblemon_smartphone.CobblemonSmartphone
import com.selvomex.cobblemon_smartphone.util.SmartphoneHelper
import net.minecraft.network.chat.Component
import net.minecraft.server.level.ServerPlayer

/**
 * Energy costs of features, by feature key (e.g. `<screen id>:<action id>` for datapack screens),
 * from `energy.costs`, else `energy.defaultCost`.
 */
object SmartphoneEnergyHelper {
    /** Charges the player's phone for [featureKey]; false, with a message, when it can't pay. */
    fun checkAndConsumeEnergy(player: ServerPlayer, featureKey: String): Boolean {
        val energy = CobblemonSmartphone.config.energy
        // With energy off, every feature is free.
        if (!energy.enableEnergy) return true
        val cost = energy.costs[featureKey] ?: energy.defaultCost
        // A cost of 0 or less is free, so no phone is needed.
        if (cost <= 0) return true
        val phone = SmartphoneHelper.getSmartphone(player)
        // No phone counts as unable to pay. The message shows the cost on the action bar.
        if (phone == null || !consumeEnergy(phone, cost)) {
            player.displayClientMessage(
                Component.translatable("message.cobblemon_smartphone.insufficient_energy", cost).withColor(0xFD0100),
                true
            )
            return false
        }
        return true
    }
}
