/*
 * Shared mutable map from each player's UUID to the Long stored for their last ender chest use.
 */
package com.selvomex.cobblemon_smartphone.network.handler.server

import java.util.UUID

object EnderChestCooldowns {
    val lastEnderChestUse = mutableMapOf<UUID, Long>()
}
