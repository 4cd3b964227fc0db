/*
 * Supports the Rotom scanner. findTargetedPokemon picks the living Pokémon the player is looking
 * at, and isUnregisteredOrNewFor tells whether scanning it would add Pokédex knowledge.
 */
package com.selvomex.cobblemon_smartphone.util

import com.cobblemon.mod.common.api.pokedex.AbstractPokedexManager
import com.cobblemon.mod.common.api.pokedex.PokedexEntryProgress
import com.cobblemon.mod.common.api.pokedex.PokedexLearnedInformation
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import com.cobblemon.mod.common.pokedex.scanner.ScannableEntity
import com.selvomex.cobblemon_smartphone.server.RotomAutoScannerManager
import net.minecraft.world.entity.player.Player
import net.minecraft.world.level.ClipContext
import net.minecraft.world.phys.HitResult

object RotomScannerHelper {

    fun findTargetedPokemon(player: Player, maxDist: Double = RotomAutoScannerManager.DEFAULT_SCAN_DISTANCE): PokemonEntity? {
        val eyePos  = player.getEyePosition(1f)
        val viewVec = player.getViewVector(1f)
        val endPos  = eyePos.add(viewVec.scale(maxDist))
        // This box only narrows the search for candidates; the ray test below decides the hit.
        val aabb    = player.boundingBox.inflate(maxDist)

        return player.level()
            .getEntitiesOfClass(PokemonEntity::class.java, aabb) { it.isAlive }
            .filter { e ->
                val box = e.boundingBox.inflate(0.35)
                box.clip(eyePos, endPos).map { hitPos ->
                    eyePos.distanceTo(hitPos) < maxDist &&
                    player.level().clip(
                        ClipContext(eyePos, hitPos, ClipContext.Block.COLLIDER,
                                   ClipContext.Fluid.NONE, player)
                    ).type == HitResult.Type.MISS
                }.orElse(false)
            }
            // Closest by the point where the view ray enters the widened hitbox
            .minByOrNull { eyePos.distanceTo(it.boundingBox.inflate(0.35).clip(eyePos, endPos).get()) }
    }

    fun isUnregisteredOrNewFor(dex: AbstractPokedexManager, entity: PokemonEntity): Boolean {
        val pokemon = entity.pokemon
        val speciesKnowledge = dex.getHighestKnowledgeForSpecies(pokemon.species.resourceIdentifier)
        // A species that was never registered counts as new at once. Otherwise the entity must
        // give scan data that adds information. An entity that isn't a ScannableEntity, or gives
        // no scan, returns false.
        if (speciesKnowledge == PokedexEntryProgress.UNREGISTERED) return true
        val scanData = (entity as? ScannableEntity)?.resolvePokemonScan() ?: return false
        return dex.getNewInformation(scanData) != PokedexLearnedInformation.NONE
    }
}
