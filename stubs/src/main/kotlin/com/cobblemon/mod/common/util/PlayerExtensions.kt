// Stand-in for Cobblemon's player helpers (the host is served by no registry): a player's party and
// PC, and whether the player is in a battle.
package com.cobblemon.mod.common.util

import com.cobblemon.mod.common.Cobblemon
import com.cobblemon.mod.common.api.storage.PCStore
import com.cobblemon.mod.common.api.storage.PlayerPartyStore
import com.cobblemon.mod.common.battles.BattleRegistry
import net.minecraft.server.level.ServerPlayer

fun ServerPlayer.party(): PlayerPartyStore = Cobblemon.playerData(uuid).party

fun ServerPlayer.pc(): PCStore = Cobblemon.playerData(uuid).pc

fun ServerPlayer.isInBattle() = BattleRegistry.getBattleByParticipatingPlayer(this) != null
