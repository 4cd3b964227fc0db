package com.selvomex.neoforge

import net.neoforged.fml.ModList

object ModCheckerImpl {

    /**
     * Exposed as a static method so Java callers skip INSTANCE.
     */
    @JvmStatic
    fun isModLoaded(modId: String): Boolean {
        // Queries NeoForge's mod list for the given id.
        return ModList.get().isLoaded(modId)
    }
}
