/*
 * Keeps one process-wide mutable map of Long values keyed by player UUID.
 */
package com.selvomex.cobblemon_smartphone.network.handler

import java.util.UUID

/**
 * Heil-Cooldowns pro Spieler.
 */
object HealPokemonCooldowns {
    val lastHealUse: MutableMap<UUID, Long> = mutableMapOf()
}
