// Stand-in for Cobblemon's Pokémon stores (the host is served by no registry): a player's party (six
// slots) and PC (boxes of 30). A Pokémon is in at most one store; one added to a player's store gets
// the player as original trainer (if it had none) and is registered as caught in the player's Pokédex.
package com.cobblemon.mod.common.api.storage

import com.cobblemon.mod.common.Cobblemon
import com.cobblemon.mod.common.pokemon.Pokemon
import java.util.UUID
import net.minecraft.core.RegistryAccess
import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.ListTag

abstract class PokemonStore(val uuid: UUID) : Iterable<Pokemon> {
    protected abstract fun hasRoom(): Boolean

    protected abstract fun place(pokemon: Pokemon)

    protected abstract fun unplace(pokemon: Pokemon): Boolean

    /** False when the store is full or already holds it. */
    fun add(pokemon: Pokemon): Boolean {
        if (pokemon.store === this || !hasRoom()) return false
        pokemon.store?.remove(pokemon)
        place(pokemon)
        pokemon.store = this
        if (pokemon.originalTrainer == null) pokemon.originalTrainer = uuid
        Cobblemon.playerDataManager.getPokedexData(uuid).obtain(pokemon)
        return true
    }

    fun remove(pokemon: Pokemon): Boolean = unplace(pokemon).also { if (it) pokemon.store = null }

    fun heal() = forEach { it.heal() }

    fun saveToNBT(registryAccess: RegistryAccess): ListTag = ListTag().also { list -> forEach { list.add(it.saveToNBT(registryAccess)) } }

    fun loadFromNBT(registryAccess: RegistryAccess, list: ListTag) {
        for (i in 0 until list.size) {
            runCatching { Pokemon().loadFromNBT(registryAccess, list.getCompound(i)) }.getOrNull()?.let {
                place(it)
                it.store = this
            }
        }
    }
}

class PlayerPartyStore(uuid: UUID) : PokemonStore(uuid) {
    private val slots = arrayOfNulls<Pokemon>(6)

    operator fun get(slot: Int): Pokemon? = slots.getOrNull(slot)

    override fun iterator() = slots.filterNotNull().iterator()

    /** Each slot mapped, an empty one to null. */
    fun <T> mapNullPreserving(action: (Pokemon) -> T): List<T?> = slots.map { it?.let(action) }

    override fun hasRoom() = null in slots

    override fun place(pokemon: Pokemon) {
        slots[slots.indexOf(null)] = pokemon
    }

    override fun unplace(pokemon: Pokemon): Boolean {
        val i = slots.indexOfFirst { it?.uuid == pokemon.uuid }
        if (i >= 0) slots[i] = null
        return i >= 0
    }
}

/** Boxes of 30; [resize] sets how many there are (30 by default). */
class PCStore(uuid: UUID) : PokemonStore(uuid) {
    private val pokemon = mutableListOf<Pokemon>()
    private var boxes = 30

    override fun iterator() = pokemon.toList().iterator()

    fun resize(newSize: Int, lockNewSize: Boolean = false) {
        boxes = newSize
    }

    override fun hasRoom() = pokemon.size < boxes * 30

    override fun place(pokemon: Pokemon) {
        this.pokemon.add(pokemon)
    }

    override fun unplace(pokemon: Pokemon) = this.pokemon.removeIf { it.uuid == pokemon.uuid }
}
