package com.selvomex.cobblemon_smartphone.registry

import net.minecraft.core.registries.Registries
import net.minecraft.world.item.Item
import net.neoforged.bus.api.IEventBus
import net.neoforged.neoforge.registries.DeferredRegister

/**
 * The arrow the GPS and tracker HUDs draw; it is only rendered, never obtained.
 */
object CobblemonSmartphoneGpsItems {
    private val ITEMS = DeferredRegister.create(Registries.ITEM, "cobblemon_smartphone")

    /**
     * The item is built eagerly and registered as "gps_arrow" in the same "cobblemon_smartphone"
     * namespace as the other items, so that name must not clash with theirs.
     */
    val GPS_ARROW: Item = Item(Item.Properties().stacksTo(1)).also { item -> ITEMS.register("gps_arrow") { item } }

    fun register(modBus: IEventBus) = ITEMS.register(modBus)
}
