/*
 * Holds the client's copy of the Rotom radar config, replaced by updateConfig and sent to the
 * server by saveConfig.
 */
package com.selvomex.cobblemon_smartphone.client

import com.selvomex.cobblemon_smartphone.network.packet.SaveRotomRadarPacket
import com.selvomex.cobblemon_smartphone.rotom.RotomRadarConfig

object RotomRadarClientState {
    /**
     * Renaming the getter keeps it from clashing with the explicit getConfig function on the JVM.
     */
    @get:JvmName("configValue")
    var config: RotomRadarConfig = RotomRadarConfig()
        private set

    fun getConfig(): RotomRadarConfig = config

    fun updateConfig(newConfig: RotomRadarConfig) {
        this.config = newConfig
    }
    
    fun saveConfig() {
        SaveRotomRadarPacket(config).sendToServer()
    }
}
