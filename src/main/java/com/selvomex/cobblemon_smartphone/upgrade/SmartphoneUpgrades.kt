package com.selvomex.cobblemon_smartphone.upgrade

import com.selvomex.cobblemon_smartphone.item.BatteryUpgradeItem
import com.selvomex.cobblemon_smartphone.item.SdCardItem
import com.selvomex.cobblemon_smartphone.registry.CobblemonSmartphoneItems
import net.minecraft.core.component.DataComponents
import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.StringTag
import net.minecraft.nbt.Tag
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.component.CustomData

// Upgrades live in the stack's custom data: a phone keeps the keys installed on it and the extra
// battery capacity add-on batteries gave it; an SD card keeps the one upgrade it carries; a battery
// item may carry its own key and capacity. Each function has an extension form and a plain form,
// as callers use both.

private const val UPGRADES_TAG = "upgrades"
private const val EXTRA_CAPACITY_TAG = "extra_energy_capacity"
private const val SD_CARD_UPGRADE_TAG = "sd_card_upgrade"
private const val BATTERY_KEY_TAG = "battery_upgrade_key"
private const val BATTERY_CAPACITY_TAG = "battery_capacity"

/**
 * A copy of the tag, or an empty tag when the stack has no custom data; changing it changes
 * nothing on the stack, so writes go through CustomData.update.
 */
private fun ItemStack.customTag(): CompoundTag = getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag()

private fun ItemStack.installedUpgrades(): List<String> {
    // A tag that is missing, or a list of another type, reads as empty.
    val list = customTag().getList(UPGRADES_TAG, Tag.TAG_STRING.toInt())
    return (0 until list.size).map { list.getString(it) }
}

fun ItemStack.hasUpgrade(key: String): Boolean = key in installedUpgrades()

@JvmName("hasUpgradeOf")
fun hasUpgrade(stack: ItemStack, key: String): Boolean = stack.hasUpgrade(key)

fun ItemStack.addUpgrade(key: String) {
    // Keeps the list free of duplicates.
    if (hasUpgrade(key)) return
    CustomData.update(DataComponents.CUSTOM_DATA, this) { tag ->
        val list = tag.getList(UPGRADES_TAG, Tag.TAG_STRING.toInt())
        list.add(StringTag.valueOf(key))
        tag.put(UPGRADES_TAG, list)
    }
}

@JvmName("addUpgradeTo")
fun addUpgrade(stack: ItemStack, key: String) = stack.addUpgrade(key)

/** Capacity that add-on batteries gave the phone, on top of its base and built-in tiers. */
fun ItemStack.getExtraEnergyCapacity(): Int = customTag().getInt(EXTRA_CAPACITY_TAG)

fun ItemStack.addExtraEnergyCapacity(amount: Int) {
    // Read then written back: 200 stored plus an amount of 100 stores 300.
    val total = getExtraEnergyCapacity() + amount
    CustomData.update(DataComponents.CUSTOM_DATA, this) { it.putInt(EXTRA_CAPACITY_TAG, total) }
}

@JvmName("addExtraEnergyCapacityTo")
fun addExtraEnergyCapacity(stack: ItemStack, amount: Int) = stack.addExtraEnergyCapacity(amount)

/** The upgrade an SD card carries, or null for an empty card or another item. */
fun ItemStack.getSdCardUpgrade(): String? {
    if (item !is SdCardItem) return null
    // A missing key reads as an empty string, so an empty card, or one whose key is blank, gives
    // null.
    return customTag().getString(SD_CARD_UPGRADE_TAG).takeIf { it.isNotBlank() }
}

@JvmName("getSdCardUpgradeOf")
fun getSdCardUpgrade(stack: ItemStack): String? = stack.getSdCardUpgrade()

/**
 * A stack that is not a carded SD card gives null, which never equals a key.
 */
fun isSdCardFor(stack: ItemStack, key: String): Boolean = stack.getSdCardUpgrade() == key

/** The key a battery item carries in its data, when it differs from its item's own. */
fun ItemStack.getCustomBatteryUpgradeKey(): String? {
    if (item !is BatteryUpgradeItem) return null
    // As with SD cards, a missing or blank key gives null, so the item's own key is used.
    return customTag().getString(BATTERY_KEY_TAG).takeIf { it.isNotBlank() }
}

/** The upgrade a battery item installs: its own key, else its item's. */
fun getBatteryUpgradeKey(stack: ItemStack): String? {
    val battery = stack.item as? BatteryUpgradeItem ?: return null
    return stack.getCustomBatteryUpgradeKey() ?: battery.upgradeKey
}

/** The capacity a battery item adds: its own value, else its item's. */
fun ItemStack.getBatteryExtraCapacity(): Int {
    val battery = item as? BatteryUpgradeItem ?: return 0
    val tag = customTag()
    // Checked with contains so that a stored 0 overrides the item's bonus rather than falling back
    // to it.
    return if (tag.contains(BATTERY_CAPACITY_TAG)) tag.getInt(BATTERY_CAPACITY_TAG) else battery.bonusCapacity
}

@JvmName("getBatteryExtraCapacityOf")
fun getBatteryExtraCapacity(stack: ItemStack): Int = stack.getBatteryExtraCapacity()

fun isBatteryUpgradeFor(stack: ItemStack, key: String): Boolean = getBatteryUpgradeKey(stack) == key

/**
 * A getter, so the item fields are read at each call rather than once when this file loads.
 */
private val BUILT_IN_BATTERIES: List<BatteryUpgradeItem>
    get() = listOf(CobblemonSmartphoneItems.BATTERY_TIER1, CobblemonSmartphoneItems.BATTERY_TIER2, CobblemonSmartphoneItems.BATTERY_TIER3)

/** Whether [key] is one of the three built-in battery tiers. */
fun isBatteryUpgradeKey(key: String): Boolean = BUILT_IN_BATTERIES.any { it.upgradeKey == key }

/** Capacity the built-in battery tiers installed on the phone add. */
fun ItemStack.getInstalledBatteryCapacity(): Int =
    BUILT_IN_BATTERIES.filter { hasUpgrade(it.upgradeKey) }.sumOf { it.bonusCapacity }
