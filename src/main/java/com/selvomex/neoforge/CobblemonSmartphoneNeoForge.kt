package com.selvomex.neoforge

import com.selvomex.cobblemon_smartphone.CobblemonSmartphone
import com.selvomex.cobblemon_smartphone.config.SmartphoneConfig
import net.neoforged.bus.api.IEventBus
import net.neoforged.fml.common.Mod

/**
 * The mod's NeoForge entry class: the loader constructs it with the mod's event bus, and it
 * creates and registers the mod's parts.
 */
@Mod("cobblemon_smartphone")
class CobblemonSmartphoneNeoForge(modBus: IEventBus) {
    init {
        CobblemonSmartphone.config = SmartphoneConfig.load()
        CobblemonSmartphone.LOGGER.info("Cobblemon Smartphone loaded")
    }
}
