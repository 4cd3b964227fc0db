/*
 * Builds every item instance as soon as the object initializes and queues each one under its
 * registry name in a single DeferredRegister. Each queued supplier hands back the instance that
 * was already built rather than making a new one. register(modBus) has to be called on the mod
 * event bus for these entries to reach the item registry. Smartphones are made from
 * SmartphoneColor.entries into a map, and the colour-named fields read their phone from that map.
 */
package com.selvomex.cobblemon_smartphone.registry

import com.selvomex.cobblemon_smartphone.item.BatteryUpgradeItem
import com.selvomex.cobblemon_smartphone.item.RotomAccessoryItem
import com.selvomex.cobblemon_smartphone.item.SdCardItem
import com.selvomex.cobblemon_smartphone.item.SmartphoneColor
import com.selvomex.cobblemon_smartphone.item.SmartphoneItem
import net.minecraft.core.registries.Registries
import net.minecraft.world.item.Item
import net.neoforged.bus.api.IEventBus
import net.neoforged.neoforge.registries.DeferredRegister

/**
 * The mod's items: a smartphone per colour, the SD card, the three battery upgrades and the Rotom
 * accessories.
 */
object CobblemonSmartphoneItems {
    private val ITEMS = DeferredRegister.create(Registries.ITEM, "cobblemon_smartphone")

    /**
     * associateWith makes one SmartphoneItem per enum entry, in enum order, and names it after the
     * colour: a modelName of x is registered as "x_smartphone".
     */
    private val SMARTPHONES: Map<SmartphoneColor, SmartphoneItem> = SmartphoneColor.entries.associateWith { color ->
        SmartphoneItem(color).also { item -> ITEMS.register("${color.modelName}_smartphone") { item } }
    }

    /**
     * These fields must stay below SMARTPHONES. Kotlin initializes object properties in
     * declaration order, so if getSmartphone ran before the map was built it would find no map and
     * fail.
     */
    val WHITE_SMARTPHONE: Item = getSmartphone(SmartphoneColor.WHITE)
    val ORANGE_SMARTPHONE: Item = getSmartphone(SmartphoneColor.ORANGE)
    val MAGENTA_SMARTPHONE: Item = getSmartphone(SmartphoneColor.MAGENTA)
    val LIGHT_BLUE_SMARTPHONE: Item = getSmartphone(SmartphoneColor.LIGHT_BLUE)
    val YELLOW_SMARTPHONE: Item = getSmartphone(SmartphoneColor.YELLOW)
    val LIME_SMARTPHONE: Item = getSmartphone(SmartphoneColor.LIME)
    val PINK_SMARTPHONE: Item = getSmartphone(SmartphoneColor.PINK)
    val GRAY_SMARTPHONE: Item = getSmartphone(SmartphoneColor.GRAY)
    val LIGHT_GRAY_SMARTPHONE: Item = getSmartphone(SmartphoneColor.LIGHT_GRAY)
    val CYAN_SMARTPHONE: Item = getSmartphone(SmartphoneColor.CYAN)
    val PURPLE_SMARTPHONE: Item = getSmartphone(SmartphoneColor.PURPLE)
    val BLUE_SMARTPHONE: Item = getSmartphone(SmartphoneColor.BLUE)
    val BROWN_SMARTPHONE: Item = getSmartphone(SmartphoneColor.BROWN)
    val GREEN_SMARTPHONE: Item = getSmartphone(SmartphoneColor.GREEN)
    val RED_SMARTPHONE: Item = getSmartphone(SmartphoneColor.RED)
    val BLACK_SMARTPHONE: Item = getSmartphone(SmartphoneColor.BLACK)

    val SD_CARD: Item = register("sd_card", SdCardItem())

    val BATTERY_TIER1: BatteryUpgradeItem = register("battery_tier1", BatteryUpgradeItem(1, "upgrade_battery_tier1", 1_000))
    val BATTERY_TIER2: BatteryUpgradeItem = register("battery_tier2", BatteryUpgradeItem(2, "upgrade_battery_tier2", 5_000))
    val BATTERY_TIER3: BatteryUpgradeItem = register("battery_tier3", BatteryUpgradeItem(3, "upgrade_battery_tier3", 15_000))

    val ROTOM_RIBBON: Item = register("rotom_ribbon", RotomAccessoryItem("bow"))
    val ROTOM_BOWTIE: Item = register("rotom_bowtie", RotomAccessoryItem("tie"))
    val ROTOM_ACCESSORY_REMOVER: Item = register("rotom_accessory_remover", RotomAccessoryItem("remove"))

    /**
     * getValue throws when a colour has no entry. The map is built from every SmartphoneColor
     * entry, so each colour has one.
     */
    fun getSmartphone(color: SmartphoneColor): Item = SMARTPHONES.getValue(color)

    /**
     * Returns the same instance it queued, typed as T. BATTERY_TIER1..3 keep their
     * BatteryUpgradeItem type this way, and the registry supplier returns that exact object.
     */
    private fun <T : Item> register(name: String, item: T): T = item.also { ITEMS.register(name) { it } }

    fun register(modBus: IEventBus) = ITEMS.register(modBus)
}
