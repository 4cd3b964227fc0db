// Stand-in for Cobblemon's client (the host is served by no registry): the client's copy of the local
// player's party, which the launcher (standin.Host) brings up to date each tick from the server's, as
// the game's sync would.
package com.cobblemon.mod.common.client

import com.cobblemon.mod.common.api.storage.PlayerPartyStore
import com.cobblemon.mod.common.pokemon.Pokemon
import net.minecraft.core.RegistryAccess

object CobblemonClient {
    val storage = ClientStorageManager()

    /** Copies [party] (or, without one, nothing) into the client's party, through NBT as if sent. */
    fun syncParty(party: PlayerPartyStore?, registryAccess: RegistryAccess) {
        storage.party.slots = party?.mapNullPreserving {
            runCatching { Pokemon().loadFromNBT(registryAccess, it.saveToNBT(registryAccess)) }.getOrNull()
        } ?: emptyList()
    }
}

class ClientStorageManager {
    val party = ClientParty()
}

class ClientParty {
    var slots: List<Pokemon?> = emptyList()
        internal set
}
