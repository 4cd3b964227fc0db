// Stand-in for Cobblemon's PokemonScannedEvent (the host is served by no registry): a player's
// Pokédex registered what it scanned from an entity.
package com.cobblemon.mod.common.api.events.pokedex.scanning

import com.cobblemon.mod.common.pokedex.scanner.PokedexEntityData
import com.cobblemon.mod.common.pokedex.scanner.ScannableEntity
import net.minecraft.server.level.ServerPlayer

class PokemonScannedEvent(player: ServerPlayer, scannedPokemonEntityData: PokedexEntityData, scannedEntity: ScannableEntity)
