/*
 * Takes a snapshot of a Pokémon once with fromPokemon, with IVs and EVs listed in Stats.PERMANENT
 * order. It is then trimmed with withDetails to what its owner chose to show. It travels as a
 * buffer layout through encode and decode, and is saved as NBT through toNbt and fromNbt. The two
 * formats are independent of each other. Hidden details are not marked with a flag: hidden stats
 * are empty lists, and hidden ability or nature are nulls, in both formats.
 */
package com.selvomex.cobblemon_smartphone.social

import com.cobblemon.mod.common.api.pokemon.stats.Stats
import com.cobblemon.mod.common.pokemon.Pokemon
import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.ListTag
import net.minecraft.nbt.StringTag
import net.minecraft.nbt.Tag
import net.minecraft.network.RegistryFriendlyByteBuf

/**
 * A snapshot of a party Pokémon shown on a post, a message or a profile showcase. [species] is the
 * species id ("cobblemon:pikachu"); [ability] and [nature] are translation keys; [ivs] and [evs]
 * hold six values (HP, Atk, Def, SpA, SpD, Spe) or none when hidden.
 */
data class PokemonAttachment(
    val species: String,
    val aspects: Set<String> = emptySet(),
    val level: Int = 1,
    val nickname: String? = null,
    val ivs: List<Int> = emptyList(),
    val evs: List<Int> = emptyList(),
    val gender: String? = null,
    val ability: String? = null,
    val nature: String? = null,
    val types: List<String> = emptyList(),
) {
    /** Keeps only the details whose bits are set in [mask] (DETAIL_*); the rest is hidden. */
    fun withDetails(mask: Int): PokemonAttachment = copy(
        ivs = if (mask and DETAIL_IVS != 0) ivs else emptyList(),
        evs = if (mask and DETAIL_EVS != 0) evs else emptyList(),
        ability = if (mask and DETAIL_ABILITY != 0) ability else null,
        nature = if (mask and DETAIL_NATURE != 0) nature else null,
    )

    /** The same wire format as the copy SocialPostView writes inline. */
    fun encode(buffer: RegistryFriendlyByteBuf) {
        // decode reads fields in this exact order. Species, aspects, level, nickname, gender and
        // types are always sent, because withDetails only touches ivs, evs, ability and nature.
        buffer.writeUtf(species)
        // Each list or set is written as a VarInt size followed by its entries. A hidden IV or EV
        // list is therefore just one 0, and decode reads it back as an empty list.
        buffer.writeVarInt(aspects.size)
        aspects.forEach { buffer.writeUtf(it) }
        buffer.writeVarInt(level)
        // Nullable strings are written as a presence boolean, followed by the value only when it
        // is present.
        buffer.writeBoolean(nickname != null)
        nickname?.let { buffer.writeUtf(it) }
        buffer.writeVarInt(ivs.size); ivs.forEach { buffer.writeVarInt(it) }
        buffer.writeVarInt(evs.size); evs.forEach { buffer.writeVarInt(it) }
        buffer.writeBoolean(gender != null); gender?.let { buffer.writeUtf(it) }
        buffer.writeBoolean(ability != null); ability?.let { buffer.writeUtf(it) }
        buffer.writeBoolean(nature != null); nature?.let { buffer.writeUtf(it) }
        buffer.writeVarInt(types.size); types.forEach { buffer.writeUtf(it) }
    }

    /**
     * IVs and EVs are saved as int arrays, so a hidden stat list becomes an empty array and reads
     * back as an empty list. A nullable value that is null leaves its key out entirely.
     */
    fun toNbt(): CompoundTag = CompoundTag().apply {
        putString("species", species)
        put("aspects", ListTag().apply { aspects.forEach { add(StringTag.valueOf(it)) } })
        putInt("level", level)
        nickname?.let { putString("nickname", it) }
        putIntArray("ivs", ivs.toIntArray())
        putIntArray("evs", evs.toIntArray())
        gender?.let { putString("gender", it) }
        ability?.let { putString("ability", it) }
        nature?.let { putString("nature", it) }
        put("types", ListTag().apply { types.forEach { add(StringTag.valueOf(it)) } })
    }

    companion object {
        /**
         * Each detail is a single bit, so masks combine with or. For example, DETAIL_IVS or
         * DETAIL_ABILITY is 5, and withDetails(5) keeps ivs and ability, empties evs and drops
         * nature. ALL_DETAILS is 15, which keeps all four.
         */
        const val DETAIL_IVS = 1
        const val DETAIL_EVS = 2
        const val DETAIL_ABILITY = 4
        const val DETAIL_NATURE = 8
        const val ALL_DETAILS = DETAIL_IVS or DETAIL_EVS or DETAIL_ABILITY or DETAIL_NATURE

        /**
         * Caps every list count that decode reads from the buffer. A negative count reads no
         * entries, and a count above 64 reads only 64.
         */
        private const val MAX_LIST = 64

        /**
         * aspects passes through toSet, so repeated aspect strings collapse into one.
         */
        fun decode(buffer: RegistryFriendlyByteBuf): PokemonAttachment = PokemonAttachment(
            species = buffer.readUtf(),
            aspects = (0 until buffer.readVarInt().coerceIn(0, MAX_LIST)).map { buffer.readUtf() }.toSet(),
            level = buffer.readVarInt(),
            nickname = if (buffer.readBoolean()) buffer.readUtf() else null,
            ivs = (0 until buffer.readVarInt().coerceIn(0, MAX_LIST)).map { buffer.readVarInt() },
            evs = (0 until buffer.readVarInt().coerceIn(0, MAX_LIST)).map { buffer.readVarInt() },
            gender = if (buffer.readBoolean()) buffer.readUtf() else null,
            ability = if (buffer.readBoolean()) buffer.readUtf() else null,
            nature = if (buffer.readBoolean()) buffer.readUtf() else null,
            types = (0 until buffer.readVarInt().coerceIn(0, MAX_LIST)).map { buffer.readUtf() },
        )

        /** Null when the tag names no species. */
        fun fromNbt(tag: CompoundTag): PokemonAttachment? {
            // Species is the only required key. A missing species key reads as blank, and a blank
            // species makes the whole attachment null.
            val species = tag.getString("species")
            if (species.isBlank()) return null
            val aspects = tag.getList("aspects", Tag.TAG_STRING.toInt())
            val types = tag.getList("types", Tag.TAG_STRING.toInt())
            // A missing level key reads as 0, not the constructor's default of 1. Missing aspects
            // or types lists read as empty.
            return PokemonAttachment(
                species = species,
                aspects = List(aspects.size) { aspects.getString(it) }.toSet(),
                level = tag.getInt("level"),
                nickname = if (tag.contains("nickname")) tag.getString("nickname") else null,
                ivs = tag.getIntArray("ivs").toList(),
                evs = tag.getIntArray("evs").toList(),
                gender = if (tag.contains("gender")) tag.getString("gender") else null,
                ability = if (tag.contains("ability")) tag.getString("ability") else null,
                nature = if (tag.contains("nature")) tag.getString("nature") else null,
                types = List(types.size) { types.getString(it) },
            )
        }

        /** Everything about [pokemon] that an attachment can show. */
        fun fromPokemon(pokemon: Pokemon): PokemonAttachment = PokemonAttachment(
            species = pokemon.species.resourceIdentifier.toString(),
            aspects = pokemon.aspects.toSet(),
            level = pokemon.level,
            nickname = pokemon.nickname?.string,
            ivs = Stats.PERMANENT.map { pokemon.ivs.getOrDefault(it) },
            evs = Stats.PERMANENT.map { pokemon.evs.getOrDefault(it) },
            gender = pokemon.gender.name,
            ability = pokemon.ability.displayName,
            nature = pokemon.nature.displayName,
            types = pokemon.types.map { it.name },
        )
    }
}
