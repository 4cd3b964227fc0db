package com.selvomex.cobblemon_smartphone

import com.selvomex.neoforge.ModCheckerImpl

/**
 * Whether another mod is loaded; answered by the loader's side (com.selvomex.neoforge.ModCheckerImpl).
 */
object ModChecker {
    @JvmStatic
    fun isModLoaded(modId: String): Boolean = ModCheckerImpl.isModLoaded(modId)
}
