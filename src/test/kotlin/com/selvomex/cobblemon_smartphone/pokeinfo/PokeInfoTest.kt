/*
 * Checks the species list and species detail requests that feed the PokeInfo app, along with the
 * sort order and name lookup behind them. The BeforeAll hook adds species to the host's own: a
 * second Pikachu in another namespace with the same dex number, entries numbered 0 and -1, and one
 * that is not implemented. Each request follows the same order: take an id from
 * PokeInfoClientState, begin the request under that id, send the packet, tick so the server
 * answers, then consume the response by the same id.
 */
package com.selvomex.cobblemon_smartphone.pokeinfo

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.api.types.ElementalType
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
        /**
         * One type instance shared by all three electric species.
         */
        private val electric = ElementalType("electric")

        @JvmStatic
        @BeforeAll
        fun boot() {
            TestGame.start()
            // Unfinished is registered with implemented = false and must not appear in the list,
            // while MissingNo (0) and Abra (-1) show up at its end.
            PokemonSpecies.register(
                Species("Raichu", 26, electric),
                Species("Pikachu", 25, electric),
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
    fun `the list holds the implemented species in dex order with the unnumbered last, and a request too fast or for an unknown species is refused`() {
        val listId = PokeInfoClientState.nextRequestId()
        PokeInfoClientState.beginListRequest(listId)
        RequestSpeciesListPacket(listId).sendToServer()
        // A second list request is sent before any tick lets the server answer the first; the
        // first gets SUCCESS and this one RATE_LIMITED.
        val tooFast = PokeInfoClientState.nextRequestId()
        PokeInfoClientState.beginListRequest(tooFast)
        RequestSpeciesListPacket(tooFast).sendToServer()
        Host.tick()
        val list = PokeInfoClientState.consumeListResponse(listId)!!
        assertEquals(SpeciesListResponsePacket.Status.SUCCESS, list.status)
        // Charmander, Squirtle, Eevee, Zapdos and Rotom come from the host. The two Pikachu share
        // dex 25, and the cobblemon one comes first. Abra and MissingNo count as unnumbered and
        // sort by name after every numbered species.
        assertEquals(
            listOf("cobblemon:bulbasaur", "cobblemon:charmander", "cobblemon:squirtle", "cobblemon:pikachu", "otherpack:pikachu", "cobblemon:raichu",
                "cobblemon:eevee", "cobblemon:zapdos", "cobblemon:rotom", "cobblemon:abra", "cobblemon:missingno"),
            list.species.map { it.speciesId },
            "the host's species with the test's",
        )
        assertEquals(SpeciesListResponsePacket.Status.RATE_LIMITED, PokeInfoClientState.consumeListResponse(tooFast)!!.status)

        val unknownId = PokeInfoClientState.nextRequestId()
        PokeInfoClientState.beginDetailRequest(unknownId)
        // Mew is never registered, so the detail request is answered NOT_FOUND and not left
        // without a reply.
        RequestSpeciesDetailPacket(unknownId, "cobblemon:mew").sendToServer()
        Host.tick()
        assertEquals(SpeciesDetailResponsePacket.Status.NOT_FOUND, PokeInfoClientState.consumeDetailResponse(unknownId)!!.status)
    }

    @Test
    fun `species sort by dex number with unnumbered last, then canonical entry, name ignoring case, then id`() {
        // Builds a SortableSpecies whose type and fifth field are fixed, so only id, name, dex
        // number and the canonical flag can affect the order.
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
        // Trace: a:one (dex 1) leads. Within dex 2, z:two is the only canonical entry, so it comes
        // first despite its id. Among the rest, Beta sorts before two and Two; those tie when case
        // is ignored, so their ids settle it: a:two, then b:two. The numbers -5 and 0 both count
        // as unnumbered and follow by name, Alpha before Zed.
        assertEquals(listOf("a:one", "z:two", "c:two", "a:two", "b:two", "a:negative", "a:unnumbered"), sorted.map { it.info.speciesId })
    }

    @Test
    fun `findSpecies takes an identifier, a name in any case or an identifier path`() {
        assertEquals("cobblemon:pikachu", PokeInfoDataProvider.findSpecies("cobblemon:pikachu")?.resourceIdentifier.toString())
        // Both the namespace and the path are written in mixed case, yet the other pack's Pikachu
        // is still found.
        assertEquals("otherpack:pikachu", PokeInfoDataProvider.findSpecies("OtherPack:Pikachu")?.resourceIdentifier.toString())
        // Surrounding spaces are dropped and the upper-case name still matches Bulbasaur's name.
        assertEquals("cobblemon:bulbasaur", PokeInfoDataProvider.findSpecies(" BULBASAUR ")?.resourceIdentifier.toString())
        assertEquals(null, PokeInfoDataProvider.findSpecies("cobblemon:mew"))
        // An empty query finds nothing rather than matching every species.
        assertEquals(null, PokeInfoDataProvider.findSpecies(""))
    }
}
