// Stand-in for Cobblemon's Pokemon (the host is served by no registry): one Pokémon — its species
// and form, level, shiny, nature, IVs/EVs and the stats they give, health, held and cosmetic item,
// nickname, original trainer and UUID — saved to and loaded from NBT.
package com.cobblemon.mod.common.pokemon

import com.cobblemon.mod.common.api.abilities.Ability
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.api.pokemon.stats.EVs
import com.cobblemon.mod.common.api.pokemon.stats.IVs
import com.cobblemon.mod.common.api.pokemon.stats.Stats
import com.cobblemon.mod.common.api.storage.PokemonStore
import java.util.UUID
import kotlin.random.Random
import net.minecraft.core.RegistryAccess
import net.minecraft.nbt.CompoundTag
import net.minecraft.network.chat.Component
import net.minecraft.network.chat.MutableComponent
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.item.ItemStack

enum class Gender { MALE, FEMALE, GENDERLESS }

class Pokemon {
    lateinit var species: Species
    var form = FormData("Normal")
        private set
    var level = 1
        set(value) { field = value.coerceIn(1, 100) }
    var shiny = false
    var nature: Nature = Natures.getRandomNature()
    var gender = Gender.GENDERLESS
        private set
    var ability = Ability("")
        private set
    val ivs = IVs.createRandomIVs()
    val evs = EVs()
    var currentHealth = 0
        set(value) { field = value.coerceIn(0, maxHealth) }
    private var heldItem: ItemStack = ItemStack.EMPTY
    private var cosmeticItem: ItemStack = ItemStack.EMPTY
    var nickname: MutableComponent? = null
    var uuid: UUID = UUID.randomUUID()
        private set
    var originalTrainer: UUID? = null

    /** The party or PC holding this Pokémon (set by the stores); none for a wild one. */
    var store: PokemonStore? = null

    val maxHealth: Int get() = getStat(Stats.HP)
    val isWild: Boolean get() = store == null && originalTrainer == null

    @get:JvmName("isFaintedProperty")
    val isFainted: Boolean get() = isFainted()

    fun isFainted() = currentHealth <= 0

    fun isLegendary() = "legendary" in species.labels

    val types get() = species.types

    /** "shiny" for a shiny one, then the form's aspects. */
    val aspects: Set<String> get() = buildSet { if (shiny) add("shiny"); addAll(form.aspects) }

    fun getDisplayName(): MutableComponent = nickname?.copy() ?: species.translatedName

    /** From base stat, IV, EV, level and nature, as the games compute it. */
    fun getStat(stat: Stats): Int {
        val base = species.baseStats[stat] ?: 0
        val core = (2 * base + ivs.getOrDefault(stat) + evs.getOrDefault(stat) / 4) * level / 100
        return if (stat == Stats.HP) core + level + 10 else ((core + 5) * nature.modifier(stat)).toInt()
    }

    fun heal() {
        currentHealth = maxHealth
    }

    fun removeHeldItem(): ItemStack = heldItem.also { heldItem = ItemStack.EMPTY }

    fun removeCosmeticItem(): ItemStack = cosmeticItem.also { cosmeticItem = ItemStack.EMPTY }

    /** A fresh Pokémon of [species] at [level]: random IVs, nature, gender and ability, full health. */
    fun initialize(species: Species, level: Int) {
        this.species = species
        this.level = level
        gender = when {
            species.maleRatio < 0 -> Gender.GENDERLESS
            Random.nextFloat() < species.maleRatio -> Gender.MALE
            else -> Gender.FEMALE
        }
        ability = Ability(species.abilities.filter { !it.hidden }.randomOrNull()?.name ?: "")
        heal()
    }

    /**
     * This stub never uses registryAccess, in saving or in loading, unlike Cobblemon, whose save
     * goes through registry-aware codecs.
     */
    fun saveToNBT(registryAccess: RegistryAccess, nbt: CompoundTag = CompoundTag()): CompoundTag {
        nbt.putString("Species", species.resourceIdentifier.toString())
        nbt.putString("Form", form.name)
        nbt.putInt("Level", level)
        nbt.putBoolean("Shiny", shiny)
        nbt.putString("Nature", nature.name.toString())
        nbt.putString("Gender", gender.name)
        nbt.putString("Ability", ability.name)
        nbt.put("IVs", ivs.saveToNBT())
        nbt.put("EVs", evs.saveToNBT())
        nbt.putInt("Health", currentHealth)
        if (!heldItem.isEmpty) nbt.put("HeldItem", heldItem.save())
        if (!cosmeticItem.isEmpty) nbt.put("CosmeticItem", cosmeticItem.save())
        nickname?.let { nbt.putString("Nickname", it.string) }
        nbt.putUUID("UUID", uuid)
        originalTrainer?.let { nbt.putUUID("OriginalTrainer", it) }
        return nbt
    }

    /** Reads what [saveToNBT] wrote; throws if the species is not registered. */
    fun loadFromNBT(registryAccess: RegistryAccess, nbt: CompoundTag): Pokemon {
        val id = ResourceLocation.parse(nbt.getString("Species"))
        species = PokemonSpecies.getByIdentifier(id) ?: throw IllegalStateException("Unknown species $id")
        form = species.getForm(nbt.getString("Form"))
        level = nbt.getInt("Level")
        shiny = nbt.getBoolean("Shiny")
        nature = Natures.getNature(ResourceLocation.parse(nbt.getString("Nature"))) ?: nature
        gender = Gender.valueOf(nbt.getString("Gender"))
        ability = Ability(nbt.getString("Ability"))
        ivs.loadFromNBT(nbt.getCompound("IVs"))
        evs.loadFromNBT(nbt.getCompound("EVs"))
        currentHealth = nbt.getInt("Health")
        heldItem = if (nbt.contains("HeldItem")) ItemStack.parseOptional(nbt.getCompound("HeldItem")) else ItemStack.EMPTY
        cosmeticItem = if (nbt.contains("CosmeticItem")) ItemStack.parseOptional(nbt.getCompound("CosmeticItem")) else ItemStack.EMPTY
        nickname = if (nbt.contains("Nickname")) Component.literal(nbt.getString("Nickname")) else null
        uuid = nbt.getUUID("UUID")
        originalTrainer = if (nbt.hasUUID("OriginalTrainer")) nbt.getUUID("OriginalTrainer") else null
        return this
    }
}
