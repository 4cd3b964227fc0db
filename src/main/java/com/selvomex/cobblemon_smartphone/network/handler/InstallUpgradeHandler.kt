/*
 * Installs an app or battery upgrade on the player's smartphone when the client asks for one. The
 * handler runs a fixed chain of checks on the server thread: key sanity, battery-or-app
 * classification, the App Store feature gate, the target phone, duplicate installs and the
 * required item in the inventory. The first check that fails sends one failure result and returns
 * with nothing changed. On success it consumes the item unless the player is in creative mode,
 * records the upgrade, grows the capacity for add-on batteries, syncs the inventory, plays a sound
 * and reports the outcome.
 */
package com.selvomex.cobblemon_smartphone.network.handler

import com.cobblemon.mod.common.api.net.ServerNetworkPacketHandler
import com.selvomex.cobblemon_smartphone.CobblemonSmartphone
import com.selvomex.cobblemon_smartphone.item.SmartphoneItem
import com.selvomex.cobblemon_smartphone.network.packet.InstallUpgradePacket
import com.selvomex.cobblemon_smartphone.network.packet.InstallUpgradeResultPacket
import com.selvomex.cobblemon_smartphone.upgrade.addExtraEnergyCapacity
import com.selvomex.cobblemon_smartphone.upgrade.addUpgrade
import com.selvomex.cobblemon_smartphone.upgrade.getBatteryExtraCapacity
import com.selvomex.cobblemon_smartphone.upgrade.hasUpgrade
import com.selvomex.cobblemon_smartphone.upgrade.isBatteryUpgradeFor
import com.selvomex.cobblemon_smartphone.upgrade.isBatteryUpgradeKey
import com.selvomex.cobblemon_smartphone.upgrade.isSdCardFor
import com.selvomex.cobblemon_smartphone.util.SmartphoneHelper

import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerPlayer
import net.minecraft.sounds.SoundEvents
import net.minecraft.sounds.SoundSource
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.ItemStack

/**
 * Server-side handler for [InstallUpgradePacket] that installs app and battery upgrades.
 *
 * Battery upgrades consume the matching battery item from the player inventory. For add-on
 * batteries (not one of the built-in battery keys) the smartphone's battery pool is also
 * grown via [addExtraEnergyCapacity].
 */
object InstallUpgradeHandler : ServerNetworkPacketHandler<InstallUpgradePacket> {

    /** Categorised result of a [handle] invocation. */
    enum class InstallOutcome(
        val success: Boolean,
        val messageKey: String,
    ) {
        /**
         * Only these two outcomes carry success = true. The messageKey is sent to the client as a
         * translation key.
         */
        INSTALLED(true, "message.cobblemon_smartphone.app_store.installed"),
        BATTERY_INSTALLED(true, "message.cobblemon_smartphone.battery.installed"),

        /**
         * Each failure outcome is sent before any item or smartphone state is touched.
         */
        INVALID_UPGRADE(false, "message.cobblemon_smartphone.app_store.invalid_upgrade"),
        NO_SMARTPHONE(false, "message.cobblemon_smartphone.app_store.no_smartphone"),
        ALREADY_INSTALLED(false, "message.cobblemon_smartphone.app_store.already_installed"),
        BATTERY_ALREADY_INSTALLED(false, "message.cobblemon_smartphone.battery.already_installed"),
        MISSING_SD_CARD(false, "message.cobblemon_smartphone.app_store.missing_sd_card"),
        MISSING_BATTERY_ITEM(false, "message.cobblemon_smartphone.battery.missing_item"),
    }

    override fun handle(packet: InstallUpgradePacket, server: MinecraftServer, player: ServerPlayer) {
        // Every branch below sends exactly one InstallUpgradeResultPacket, and return@execute only
        // leaves this lambda.
        server.execute {
            val upgradeKey = packet.upgradeKey.trim()
            // The length is measured after trimming. For example, "  a  " becomes "a" and passes,
            // while a 129-character key is rejected.
            if (upgradeKey.isEmpty() || upgradeKey.length > 128) {
                InstallUpgradeResultPacket(
                    upgradeKey = upgradeKey,
                    success = false,
                    messageKey = InstallOutcome.INVALID_UPGRADE.messageKey,
                ).sendToPlayer(player)
                return@execute
            }

            // Resolve battery flavour (built-in vs. add-on).
            val builtIn = isBatteryUpgradeKey(upgradeKey)
            // This inventory search runs before the feature gate. A key with a matching add-on
            // battery item counts as a battery, so it bypasses the App Store toggle.
            val matchingBattery = findMatchingBatteryItem(player, upgradeKey)
            val isBattery = builtIn || matchingBattery != null

            // App upgrade keys are only accepted when App Stores are enabled. Battery keys
            // are always allowed.
            if (!isBattery && !CobblemonSmartphone.config.features.enableAppStore) {
                InstallUpgradeResultPacket(
                    upgradeKey = upgradeKey,
                    success = false,
                    messageKey = InstallOutcome.INVALID_UPGRADE.messageKey,
                ).sendToPlayer(player)
                return@execute
            }

            // With no smartphone found, the NO_SMARTPHONE outcome is returned and nothing is
            // consumed.
            val smartphone = resolveTargetSmartphone(player)
            if (smartphone == null) {
                InstallUpgradeResultPacket(
                    upgradeKey = upgradeKey,
                    success = false,
                    messageKey = InstallOutcome.NO_SMARTPHONE.messageKey,
                ).sendToPlayer(player)
                return@execute
            }

            // Replay-Protection
            if (hasUpgrade(smartphone, upgradeKey)) {
                // A duplicate key is reported with the battery or app wording, depending on how
                // the key was classified.
                val outcome = if (isBattery) InstallOutcome.BATTERY_ALREADY_INSTALLED
                              else InstallOutcome.ALREADY_INSTALLED
                InstallUpgradeResultPacket(
                    upgradeKey = upgradeKey,
                    success = false,
                    messageKey = outcome.messageKey,
                ).sendToPlayer(player)
                return@execute
            }

            // Pick the item we have to consume - and validate that we actually have it.
            val sourceItem: ItemStack?
            val failOutcome: InstallOutcome
            // A built-in battery key with no matching item in the inventory still takes this
            // branch with a null source, which ends in MISSING_BATTERY_ITEM.
            if (isBattery) {
                sourceItem = matchingBattery
                failOutcome = InstallOutcome.MISSING_BATTERY_ITEM
            } else {
                sourceItem = findMatchingSdCard(player, upgradeKey)
                failOutcome = InstallOutcome.MISSING_SD_CARD
            }

            if (sourceItem == null) {
                InstallUpgradeResultPacket(
                    upgradeKey = upgradeKey,
                    success = false,
                    messageKey = failOutcome.messageKey,
                ).sendToPlayer(player)
                return@execute
            }

            // Bonus capacity is read from the item before it is consumed.
            val bonus = if (isBattery && !builtIn) getBatteryExtraCapacity(sourceItem) else 0

            // Creative players keep the item, but they still receive the upgrade and any bonus
            // capacity.
            if (!player.abilities.instabuild) {
                sourceItem.shrink(1)
            }

            // Built-in batteries and app upgrades have a bonus of 0, so only add-on batteries with
            // positive capacity grow the pool.
            addUpgrade(smartphone, upgradeKey)
            if (bonus > 0) addExtraEnergyCapacity(smartphone, bonus)

            // Both the inventory menu and the open container are broadcast so the client sees the
            // consumed stack in either view.
            player.inventory.setChanged()
            player.inventoryMenu.broadcastChanges()
            player.containerMenu.broadcastChanges()

            // A null player argument means the player hears the sound too. It plays at their
            // position with volume 0.7 and pitch 1.25.
            player.level().playSound(
                null,
                player.blockPosition(),
                SoundEvents.EXPERIENCE_ORB_PICKUP,
                SoundSource.PLAYERS,
                0.7f,
                1.25f,
            )

            val okOutcome = if (isBattery) InstallOutcome.BATTERY_INSTALLED else InstallOutcome.INSTALLED
            // addedCapacity lets the client show the capacity gained, which is 0 for apps and
            // built-in batteries.
            InstallUpgradeResultPacket(
                upgradeKey = upgradeKey,
                success = true,
                messageKey = okOutcome.messageKey,
                addedCapacity = bonus,
            ).sendToPlayer(player)
        }
    }

    /**
     * Locate the smartphone to install the upgrade onto, in this priority order:
     * main hand → off hand → compat helper → any smartphone slot in the inventory.
     */
    internal fun resolveTargetSmartphone(player: Player): ItemStack? {
        val mainHand = player.mainHandItem
        if (mainHand.item is SmartphoneItem) return mainHand
        val offHand = player.offhandItem
        if (offHand.item is SmartphoneItem) return offHand
        // If no compat provider is registered, the call yields null. A non-smartphone compat
        // result is ignored.
        val compat = SmartphoneHelper.getSmartphoneImpl?.invoke(player)
        if (compat?.item is SmartphoneItem) return compat
        // Only the main inventory list is scanned. The first smartphone wins, and null is returned
        // when there is none.
        return player.inventory.items.firstOrNull { it.item is SmartphoneItem }
    }

    /** Find an SD card in inventory or off-hand that matches the packet's [upgradeKey]. */
    internal fun findMatchingSdCard(player: Player, upgradeKey: String): ItemStack? {
        // The inventory is scanned before the off-hand, so an inventory match is consumed first.
        player.inventory.items.forEach { stack ->
            if (isSdCardFor(stack, upgradeKey)) return stack
        }
        if (isSdCardFor(player.offhandItem, upgradeKey)) return player.offhandItem
        return null
    }

    /** Find a battery-upgrade item in inventory or off-hand that matches the packet's [upgradeKey]. */
    internal fun findMatchingBatteryItem(player: Player, upgradeKey: String): ItemStack? {
        player.inventory.items.forEach { stack ->
            if (isBatteryUpgradeFor(stack, upgradeKey)) return stack
        }
        // This follows the same order as the SD card search. Null here makes a non-built-in key
        // count as an app upgrade.
        if (isBatteryUpgradeFor(player.offhandItem, upgradeKey)) return player.offhandItem
        return null
    }
}
