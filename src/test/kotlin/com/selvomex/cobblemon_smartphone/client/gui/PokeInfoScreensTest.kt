/*
 * Runs PokeInfo end to end as a user would, through PhoneScreenDriver, against a game booted once
 * for the class. boot registers 70 filler species and a Pikachu that exercises each detail
 * section. The test then checks, in order, the count and first page, paging on scroll, live
 * search, the detail screen and the switch to the Alolan form. Each later step depends on the
 * screen state the earlier ones left behind. at turns design coordinates into GUI coordinates so
 * clicks land where the last frame drew.
 */
package com.selvomex.cobblemon_smartphone.client.gui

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
import com.selvomex.cobblemon_smartphone.actions.PokeInfoAction
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdUiPreferences
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdUiStyle
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdViewport
import com.selvomex.cobblemon_smartphone.client.ui.hd.ScrollViewNode
import com.selvomex.cobblemon_smartphone.client.ui.hd.SegmentedControlNode
import com.selvomex.cobblemon_smartphone.registry.CobblemonSmartphoneItems
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.item.ItemStack
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import standin.Host

/** PokeInfo as a user works it: the list loads, pages and filters; a species opens its details. */
class PokeInfoScreensTest {
    companion object {
        /**
         * Shared by Pikachu, both of its moves and its Alolan form.
         */
        private val electric = ElementalType("electric")

        @JvmStatic
        @BeforeAll
        fun boot() {
            TestGame.start().inventory.add(ItemStack(CobblemonSmartphoneItems.RED_SMARTPHONE))
            HdUiPreferences.uiStyle = HdUiStyle.PIXEL
            // Filler1 to Filler70 take dex numbers 100 to 169, which pushes the list past the
            // first page of 60 cards.
            PokemonSpecies.register(*Array(70) { Species("Filler${it + 1}", 100 + it, ElementalType("normal")) })
            // Base stats sum to 35+55+40+50+50+90 = 320; the tm move is listed before the level_up
            // one, so the sort is tested, and the Alolan form replaces both types and abilities.
            PokemonSpecies.register(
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
                    alternateForms = listOf(FormData("Alolan", listOf("alolan"), types = listOf(electric, ElementalType("psychic")), abilities = listOf(PotentialAbility("surgesurfer")))),
                    spawns = listOf(SpawnDetail(listOf(ResourceLocation.parse("minecraft:forest")), 5..20, 8f)),
                ),
            )
        }
    }

    private val mc = Host.client()
    private val ui = PhoneScreenDriver()

    /**
     * Each species card carries the "View details" tooltip, so counting that tooltip counts the
     * cards on the screen.
     */
    private fun cards() = ui.nodes().count { it.tooltip == "View details" }

    /** Clicks (or scrolls at) [x], [y] in design dp, where the last frame drew it. */
    private fun at(x: Float, y: Float, scroll: Double? = null) {
        val w = mc.window
        // Recomputes the viewport from the window, the 422 by 414 design size and the user scale,
        // matching the layout the screen last drew.
        val viewport = HdViewport.compute(w.width, w.height, w.guiScale, 422f, 414f, HdUiPreferences.userScale)
        val gx = viewport.toMcGuiX(x).toDouble()
        val gy = viewport.toMcGuiY(y).toDouble()
        if (scroll != null) ui.screen.mouseScrolled(gx, gy, 0.0, scroll) else {
            ui.screen.mouseClicked(gx, gy, 0)
            // The release goes to mc.screen because the click may already have opened another
            // screen.
            mc.screen?.mouseReleased(gx, gy, 0)
        }
        // Advances one frame so the next read sees the result of the input.
        Host.tick()
    }

    @Test
    fun `the list loads, pages and searches live, a species shows its details per form`() {
        ui.openApp(PokeInfoAction)
        assertTrue("78 Pokémon" in ui.texts(), "the host's 8 species with the test's")
        assertEquals(60, cards(), "the first page")
        val list = ui.nodes().filterIsInstance<ScrollViewNode>().first().bounds
        // Large scrolls drive the list to its end, which must load the next page, giving 60 + 18 =
        // 78 cards.
        repeat(3) { at(list.centerX, list.centerY, scroll = -1000.0) }
        assertEquals(78, cards(), "the next page once scrolled to the end")

        ui.type("pokeinfo_search", "pika")
        assertEquals(1, cards())
        ui.click(ui.card("#025 Pikachu"))
        // Two ticks let the detail screen open and draw before its texts are read.
        Host.tick(2)
        assertTrue(mc.screen is PokeInfoDetailScreen)
        val texts = ui.texts()
        // "Normal" is the standard form's name; "Use thunder_stone" comes from the item
        // requirement with its argument.
        listOf("Normal", "Static", "Lightningrod (hidden)", "Total: 320", "Evolves from: Pichu", "→ Raichu (Use thunder_stone)",
            "minecraft:forest · Lv 5-20 · weight 8.0").forEach { assertTrue(it in texts, "$it in $texts") }
        assertEquals(listOf("Thunder Shock", "Thunderbolt"), texts.filter { it.startsWith("Thunder") }, "level-up moves first")
        val forms = ui.nodes().filterIsInstance<SegmentedControlNode>().single().bounds
        // The control has two segments, Normal and Alolan, so 75 % of its width lands in the
        // second one.
        at(forms.x + forms.width * 0.75f, forms.centerY)
        val alolan = ui.texts()
        assertTrue("Alolan" in alolan, "the other form is shown")
        // Static disappearing shows that the form's ability list replaces the species' list
        // instead of adding to it.
        assertTrue("Psychic" in alolan && "Surgesurfer" in alolan && "Static" !in alolan, "with its own types and abilities: $alolan")
    }
}
