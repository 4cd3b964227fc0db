/*
 * Runs the GPS and structure compass apps end to end. The boot step places the player, a strip of
 * desert and three plains villages. Each test opens an app through PhoneScreenDriver, types into
 * its search field and clicks a result. It then polls the client state objects with awaitSearch;
 * those objects are updated during Host.tick as server replies arrive. After that it checks the
 * target, the status and the HUD texts. Both tests share one world and the static GpsClientState
 * and StructureCompassClientState, so each ends by pressing Stop.
 */
package com.selvomex.cobblemon_smartphone.client.gui

import com.selvomex.cobblemon_smartphone.TestGame
import com.selvomex.cobblemon_smartphone.actions.GpsAction
import com.selvomex.cobblemon_smartphone.actions.StructureCompassAction
import com.selvomex.cobblemon_smartphone.api.SmartphoneAction
import com.selvomex.cobblemon_smartphone.client.GpsClientState
import com.selvomex.cobblemon_smartphone.client.StructureCompassClientState
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdUiPreferences
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdUiStyle
import com.selvomex.cobblemon_smartphone.registry.CobblemonSmartphoneItems
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.core.BlockPos
import net.minecraft.world.item.ItemStack
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import standin.Host
import standin.Worldgen

/** The GPS and structure compass apps as a user works them: open, search, pick, track, stop. */
class TrackerScreensTest {
    companion object {
        @JvmStatic
        @BeforeAll
        fun boot() {
            val player = TestGame.start()
            // The player stands at x 10, z 20, and every expected target and distance below is
            // worked out from this point.
            player.setPos(10.0, 70.0, 20.0)
            player.inventory.add(ItemStack(CobblemonSmartphoneItems.RED_SMARTPHONE))
            Worldgen.paintBiome(player.serverLevel(), 2000, -100, 2200, 100, "minecraft:desert")
            // Seen from the player, this village is √(890² + 420²) ≈ 984 blocks away.
            Worldgen.placeStructure(player.serverLevel(), "minecraft:village_plains", 900, 64, -400)
            // This village is √(310² + 180²) = √128500 ≈ 358 blocks from the player, which makes
            // it the nearer of the two in range.
            Worldgen.placeStructure(player.serverLevel(), "minecraft:village_plains", -300, 64, 200)
            Worldgen.placeStructure(player.serverLevel(), "minecraft:village_plains", 5000, 64, 0) // past the search radius
            HdUiPreferences.uiStyle = HdUiStyle.PIXEL
            Host.tick()
        }
    }

    private val mc = Host.client()
    private val ui = PhoneScreenDriver()

    /** Taps [app] on the home screen, half a second after the last: the server refuses a list asked for sooner (wall clock). */
    private fun open(app: SmartphoneAction) {
        Thread.sleep(500) // the list limiter's interval
        ui.openApp(app)
    }

    /**
     * Ticks while [searching]; returns the greatest GPS progress seen. A search the server
     * rate-limits is sent again a second on, one left unanswered ends 30 s on (wall clock); the
     * ticks, at least 5 ms apart, go on for 50 s at most.
     */
    private fun awaitSearch(searching: () -> Boolean): Int {
        var progress = 0
        var ticks = 0
        // The status is checked before the counter, so a search that has already settled costs no
        // tick.
        while (searching() && ticks++ < 10_000) {
            Host.tick()
            // Keeps the highest value seen over all ticks, so a progress value that drops later
            // still counts.
            progress = maxOf(progress, GpsClientState.searchProgressCurrent)
            Thread.sleep(5)
        }
        return progress
    }

    /** The texts the last frame drew (the HUD, with no screen open). */
    private fun hud(): List<String> = mc.lastFrame().texts()

    @Test
    fun `GPS - a biome here is picked from the searched list and tracked until stopped, another dimension's is not`() {
        open(GpsAction)
        assertTrue(mc.screen is GpsScreen)
        ui.type("gps_search", "nether_wastes")
        // The card of a biome from another dimension shows the tooltip instead of being pickable;
        // clicking it must leave the app open and tracking off.
        ui.click(ui.tooltip("Not in this dimension"))
        assertTrue(mc.screen is GpsScreen && !GpsClientState.tracking, "a biome of another dimension can't be picked")

        ui.type("gps_search", "desert")
        assertTrue(ui.texts().containsAll(listOf("minecraft:overworld", "Minecraft")), "the desert's dimension and mod")
        ui.click(ui.card("minecraft:desert"))
        assertNull(mc.screen, "picking a biome closes the app")
        // Picking a card closes the app and sends the search. Progress is sampled while the status
        // stays SEARCHING.
        val progress = awaitSearch { GpsClientState.searchStatus == GpsClientState.SearchStatus.SEARCHING }
        assertEquals(GpsClientState.SearchStatus.FOUND, GpsClientState.searchStatus)
        // A progress above 0 means at least one progress update arrived before the result.
        assertTrue(progress > 0 && GpsClientState.searchProgressMax == 100, "progress was sent ring by ring")
        // Along the player's row z 20, 31 steps of 64 blocks reach x 1994, just short of the
        // desert at 2000. The 32nd step reaches 10 + 2048 = 2058, the first point inside the
        // desert.
        assertEquals(BlockPos(10 + 32 * 64, 70, 20), GpsClientState.targetPos)
        // The 2048-block distance from x 10 to x 2058 is shown as 2.0 km, with one decimal.
        assertTrue(hud().containsAll(listOf("minecraft:desert — 2.0 km", "X: 2058 Y: 70 Z: 20")))
        // The compass arrow is drawn as an item whose text contains gps_arrow.
        assertTrue(mc.lastFrame().draws.any { it.kind() == GuiGraphics.Kind.ITEM && "gps_arrow" in it.text() }, "the arrow")

        // Reopening the app while tracking shows the tracked biome and a Stop button.
        open(GpsAction)
        assertTrue("Tracking minecraft:desert" in ui.texts())
        ui.click("Stop")
        assertTrue(!GpsClientState.tracking && GpsClientState.targetPos == null)
        // Closing the screen and ticking once draws a frame with the HUD alone, which must no
        // longer mention the desert.
        mc.setScreen(null)
        Host.tick()
        assertTrue(hud().none { "desert" in it }, "the HUD is gone")
    }

    @Test
    fun `structure compass - the nearest structure is picked from the searched list and tracked until stopped, one not near ends not found`() {
        open(StructureCompassAction)
        ui.type("structure_compass_search", "fortress")
        // The search lists the nether fortress along with its dimension, but it is never picked.
        assertTrue("minecraft:the_nether" in ui.texts(), "the fortress's dimension")
        ui.type("structure_compass_search", "village")
        ui.click(ui.card("Village Plains"))
        assertNull(mc.screen)
        awaitSearch { StructureCompassClientState.searchStatus == StructureCompassClientState.SearchStatus.SEARCHING }
        // The nearer village, 358 blocks away, is tracked rather than the one at about 984 blocks.
        assertEquals(BlockPos(-300, 64, 200), StructureCompassClientState.targetPos)
        assertTrue(hud().containsAll(listOf("Village Plains — 358 m", "X: -300 Y: 64 Z: 200")))

        open(StructureCompassAction)
        assertTrue("Tracking Village Plains" in ui.texts())
        // Boot places no Swamp Hut, and this search must end NOT_FOUND even though another target
        // was already being tracked.
        ui.type("structure_compass_search", "swamp")
        ui.click(ui.card("Swamp Hut"))
        awaitSearch { StructureCompassClientState.searchStatus == StructureCompassClientState.SearchStatus.SEARCHING }
        assertEquals(StructureCompassClientState.SearchStatus.NOT_FOUND, StructureCompassClientState.searchStatus)

        open(StructureCompassAction)
        // Stop clears tracking and returns the status to IDLE, even after a search that ended
        // NOT_FOUND.
        ui.click("Stop")
        assertFalse(StructureCompassClientState.tracking)
        assertEquals(StructureCompassClientState.SearchStatus.IDLE, StructureCompassClientState.searchStatus)
    }
}
