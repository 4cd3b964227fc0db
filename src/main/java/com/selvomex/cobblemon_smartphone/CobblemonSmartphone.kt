package com.selvomex.cobblemon_smartphone

import com.selvomex.cobblemon_smartphone.config.SmartphoneConfig
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * The mod's shared state: its logger and the config in force. The loader's entry class
 * (com.selvomex.neoforge.CobblemonSmartphoneNeoForge) loads the config before anything reads it.
 */
object CobblemonSmartphone {
    @JvmField
    val LOGGER: Logger = LoggerFactory.getLogger("cobblemon_smartphone")

    /**
     * Holds the defaults until a config is loaded; read it here each time rather than keeping the
     * object.
     */
    var config: SmartphoneConfig = SmartphoneConfig()
}
