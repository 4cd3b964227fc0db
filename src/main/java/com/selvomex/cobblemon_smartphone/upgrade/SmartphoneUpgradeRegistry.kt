package com.selvomex.cobblemon_smartphone.upgrade

import net.minecraft.network.chat.Component

/**
 * The app upgrades an SD card can carry and the App Store lists: each unlocks the app [Def.actionId]
 * once installed on a phone. Other mods register theirs; datapack apps that need an upgrade are
 * listed by the App Store from the action registry.
 */
object SmartphoneUpgradeRegistry {
    data class Def(
        /** The key stored on the SD card and, once installed, on the phone. */
        val nbtKey: String,
        val actionId: String?,
        /** The mod the upgrade's app needs; the App Store hides the upgrade without it. */
        val requiredModId: String?,
        val displayName: Component,
        /** RGB tint of an SD card carrying this upgrade. */
        val accentColor: Int?,
    )

    /**
     * Keeps registration order, so getAppUpgrades lists upgrades in that order. Registering an
     * nbtKey again replaces its Def but keeps its first position.
     */
    private val upgrades = linkedMapOf<String, Def>()

    fun register(def: Def) {
        upgrades[def.nbtKey] = def
    }

    /**
     * A copy, so later registrations do not change a list already handed out.
     */
    fun getAppUpgrades(): List<Def> = upgrades.values.toList()

    fun getUpgradeByNbtKey(key: String): Def? = upgrades[key]
}
