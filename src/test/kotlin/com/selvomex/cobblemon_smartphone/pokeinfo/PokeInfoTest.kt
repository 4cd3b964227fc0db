package com.selvomex.cobblemon_smartphone.pokeinfo

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.api.pokemon.stats.Stats
import com.cobblemon.mod.common.api.types.ElementalType
import com.cobblemon.mod.common.pokemon.Evolution
import com.cobblemon.mod.common.pokemon.FormData
import com.cobblemon.mod.common.pokemon.LearnableMove
import com.cobblemon.mod.common.pokemon.MoveTemplate
import com.cobblemon.mod.common.pokemon.PotentialAbility
import com.cobblemon.mod.common.pokemon.SpawnDetail
import com.cobblemon.mod.common.pokemon.Species
import com.selvomex.cobblemon_smartphone.TestGame
import com.selvomex.cobblemon_smartphone.client.PokeInfoClientState
import com.selvomex.cobblemon_smartphone.network.packet.RequestSpeciesDetailPacket
import com.selvomex.cobblemon_smartphone.network.packet.RequestSpeciesListPacket
import com.selvomex.cobblemon_smartphone.network.packet.SpeciesDetailResponsePacket
import com.selvomex.cobblemon_smartphone.network.packet.SpeciesListResponsePacket
import com.selvomex.cobblemon_smartphone.util.PokeInfoDataProvider
import net.minecraft.resources.ResourceLocation
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import standin.Host

class PokeInfoTest {
    companion object {
        private val electric = ElementalType("electric")

        @JvmStatic
        @BeforeAll
        fun boot() {
            TestGame.start()
            PokemonSpecies.register(
                Species("Raichu", 26, electric),
                Species(
                    "Pikachu", 25, electric,
                    baseStats = mapOf(Stats.HP to 35, Stats.ATTACK to 55, Stats.DEFENCE to 40, Stats.SPECIAL_ATTACK to 50, Stats.SPECIAL_DEFENCE to 50, Stats.SPEED to 90),
                    abilities = listOf(PotentialAbility("static"), PotentialAbility("lightningrod", hidden = true)),
                    moves = listOf(
                        LearnableMove(MoveTemplate("Thunderbolt", electric, "special", 90, 100.0), "tm"),
                        LearnableMove(MoveTemplate("Thunder Shock", electric, "special", 40, 100.0), "level_up", 1),
                    ),
                    preEvolution = ResourceLocation.parse("cobblemon:pichu"),
                    evolutions = listOf(Evolution(ResourceLocation.parse("cobblemon:raichu"), listOf("item:thunder_stone"))),
                    alternateForms = listOf(FormData("Alolan", listOf("alolan"))),
                    spawns = listOf(SpawnDetail(listOf(ResourceLocation.parse("minecraft:forest")), 5..20, 8f)),
                ),
                // Another pack's Pikachu: the same dex number, not the one the registry gives for it.
                Species("pikachu", 25, electric, resourceIdentifier = ResourceLocation.parse("otherpack:pikachu")),
                Species("Bulbasaur", 1, ElementalType("grass"), ElementalType("poison")),
                Species("MissingNo", 0, ElementalType("normal")),
                Species("Abra", -1, ElementalType("psychic")),
                Species("Unfinished", 3, ElementalType("grass"), implemented = false),
            )
        }
    }

    @Test
    fun `the list loads in dex order, a species' details come per form, and requests too fast are refused`() {
        val listId = PokeInfoClientState.nextRequestId()
        PokeInfoClientState.beginListRequest(listId)
        RequestSpeciesListPacket(listId).sendToServer()
        val tooFast = PokeInfoClientState.nextRequestId()
        PokeInfoClientState.beginListRequest(tooFast)
        RequestSpeciesListPacket(tooFast).sendToServer()
        Host.tick()
        val list = PokeInfoClientState.consumeListResponse(listId)!!
        assertEquals(SpeciesListResponsePacket.Status.SUCCESS, list.status)
        assertEquals(
            listOf("cobblemon:bulbasaur", "cobblemon:charmander", "cobblemon:squirtle", "cobblemon:pikachu", "otherpack:pikachu", "cobblemon:raichu",
                "cobblemon:eevee", "cobblemon:zapdos", "cobblemon:rotom", "cobblemon:abra", "cobblemon:missingno"),
            list.species.map { it.speciesId },
            "the host's species with the test's",
        )
        assertEquals(SpeciesListResponsePacket.Status.RATE_LIMITED, PokeInfoClientState.consumeListResponse(tooFast)!!.status)

        val detailId = PokeInfoClientState.nextRequestId()
        PokeInfoClientState.beginDetailRequest(detailId)
        RequestSpeciesDetailPacket(detailId, 25).sendToServer()
        Host.tick()
        val response = PokeInfoClientState.consumeDetailResponse(detailId)!!
        assertEquals(SpeciesDetailResponsePacket.Status.SUCCESS, response.status)
        assertEquals(listOf("Normal", "Alolan"), response.details.map { it.selectedForm })
        val pikachu = response.details.first()
        assertEquals(PokeInfoDataProvider.StatsInfo(35, 55, 40, 50, 50, 90), pikachu.baseStats)
        assertEquals(listOf("static" to false, "lightningrod" to true), pikachu.abilities.map { it.name to it.isHidden })
        assertEquals("pichu", pikachu.preEvolution)
        assertEquals(
            listOf(PokeInfoDataProvider.EvoInfo("Raichu", listOf(PokeInfoDataProvider.LocalizedText("cobblemon_smartphone.pokeinfo.evolution.item", listOf("thunder_stone"))))),
            pikachu.evolutions,
        )
        assertEquals(listOf("Thunder Shock", "Thunderbolt"), pikachu.moves.map { it.name }, "level-up moves first")
        assertEquals(listOf(PokeInfoDataProvider.SpawnInfo(listOf("minecraft:forest"), 5, 20, 8f)), pikachu.spawnEntries)
        assertEquals(listOf("Normal", "Alolan"), pikachu.availableForms)

        Thread.sleep(300) // the detail limiter's interval
        val unknownId = PokeInfoClientState.nextRequestId()
        PokeInfoClientState.beginDetailRequest(unknownId)
        RequestSpeciesDetailPacket(unknownId, "cobblemon:mew").sendToServer()
        Host.tick()
        assertEquals(SpeciesDetailResponsePacket.Status.NOT_FOUND, PokeInfoClientState.consumeDetailResponse(unknownId)!!.status)
    }

    @Test
    fun `species sort by dex number with unnumbered last, then canonical entry, name ignoring case, then id`() {
        fun s(id: String, name: String, dex: Int, canonical: Boolean = true) =
            com.selvomex.cobblemon_smartphone.util.SortableSpecies(PokeInfoDataProvider.SpeciesInfo(id, name, dex, "normal", null), canonical)
        val sorted = listOf(
            s("a:unnumbered", "Zed", 0),
            s("a:negative", "Alpha", -5),
            s("b:two", "two", 2, canonical = false),
            s("a:two", "Two", 2, canonical = false),
            s("c:two", "Beta", 2, canonical = false),
            s("z:two", "Zulu", 2),
            s("a:one", "One", 1),
        ).sortedWith(PokeInfoDataProvider.ORDER)
        assertEquals(listOf("a:one", "z:two", "c:two", "a:two", "b:two", "a:negative", "a:unnumbered"), sorted.map { it.info.speciesId })
    }

    @Test
    fun `findSpecies takes an identifier, a name in any case or an identifier path`() {
        assertEquals("cobblemon:pikachu", PokeInfoDataProvider.findSpecies("cobblemon:pikachu")?.resourceIdentifier.toString())
        assertEquals("otherpack:pikachu", PokeInfoDataProvider.findSpecies("OtherPack:Pikachu")?.resourceIdentifier.toString())
        assertEquals("cobblemon:bulbasaur", PokeInfoDataProvider.findSpecies(" BULBASAUR ")?.resourceIdentifier.toString())
        assertEquals(null, PokeInfoDataProvider.findSpecies("cobblemon:mew"))
        assertEquals(null, PokeInfoDataProvider.findSpecies(""))
    }
}
