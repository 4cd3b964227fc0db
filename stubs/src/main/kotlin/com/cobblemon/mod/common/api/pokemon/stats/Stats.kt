// Stand-in for Cobblemon's stats (the host is served by no registry): the six permanent stats and a
// Pokémon's individual values (0..31 each) and effort values (0..252 each, 510 in all), saved to NBT.
package com.cobblemon.mod.common.api.pokemon.stats

import net.minecraft.nbt.CompoundTag
import kotlin.random.Random

/**
 * Only the six permanent stats exist here, so PERMANENT is every entry; Cobblemon's Stats also has
 * battle-only ones.
 */
enum class Stats {
    HP, ATTACK, DEFENCE, SPECIAL_ATTACK, SPECIAL_DEFENCE, SPEED;

    companion object {
        val PERMANENT: Set<Stats> = entries.toSet()
    }
}

abstract class PokemonStats(private val max: Int, private val maxTotal: Int) {
    private val values = mutableMapOf<Stats, Int>()

    /** Sets [stat], kept within 0..max and within what the total cap leaves. */
    operator fun set(stat: Stats, value: Int) {
        val others = values.filterKeys { it != stat }.values.sum()
        values[stat] = value.coerceIn(0, max).coerceAtMost(maxTotal - others)
    }

    fun getOrDefault(stat: Stats): Int = values[stat] ?: 0

    fun saveToNBT(): CompoundTag = CompoundTag().also { tag -> values.forEach { (s, v) -> tag.putInt(s.name, v) } }

    fun loadFromNBT(tag: CompoundTag) {
        values.clear()
        Stats.entries.filter { tag.contains(it.name) }.forEach { this[it] = tag.getInt(it.name) }
    }
}

class IVs : PokemonStats(MAX_VALUE, MAX_VALUE * 6) {
    /** The sum of the six values: 186 when every one is perfect. */
    val effectiveBattleTotal: Int get() = Stats.PERMANENT.sumOf { getOrDefault(it) }

    companion object {
        private const val MAX_VALUE = 31

        fun createRandomIVs(random: Random = Random.Default) = IVs().apply {
            Stats.PERMANENT.forEach { this[it] = random.nextInt(MAX_VALUE + 1) }
        }
    }
}

class EVs : PokemonStats(252, 510)
