// Stand-in for Cobblemon's BattleVictoryEvent (the host is served by no registry): a battle ended.
package com.cobblemon.mod.common.api.events.battles

import com.cobblemon.mod.common.battles.actor.BattleActor

class BattleVictoryEvent(val winners: List<BattleActor>, val losers: List<BattleActor>)
