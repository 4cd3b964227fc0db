package com.selvomex.cobblemon_smartphone.client.gui

import com.selvomex.cobblemon_smartphone.TestGame
import com.selvomex.cobblemon_smartphone.actions.GpsAction
import com.selvomex.cobblemon_smartphone.actions.StructureCompassAction
import com.selvomex.cobblemon_smartphone.api.SmartphoneAction
import com.selvomex.cobblemon_smartphone.client.GpsClientState
import com.selvomex.cobblemon_smartphone.client.StructureCompassClientState
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdUiPreferences
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdUiStyle
import com.selvomex.cobblemon_smartphone.item.SmartphoneColor
import com.selvomex.cobblemon_smartphone.registry.CobblemonSmartphoneItems
import com.selvomex.cobblemon_smartphone.util.SmartphoneHelper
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
            player.setPos(10.0, 70.0, 20.0)
            Worldgen.paintBiome(player.serverLevel(), 2000, -100, 2200, 100, "minecraft:desert")
            Worldgen.placeStructure(player.serverLevel(), "minecraft:village_plains", -300, 64, 200)
            HdUiPreferences.uiStyle = HdUiStyle.PIXEL
            Host.tick()
        }
    }

    private val mc = Host.client()
    private val ui = PhoneScreenDriver()

    /** As the home screen's tap does: the phone in context, then the app's action. */
    private fun open(action: SmartphoneAction) {
        Thread.sleep(500) // the list limiter's interval
        SmartphoneHelper.contextColor = SmartphoneColor.RED
        SmartphoneHelper.contextSmartphone = ItemStack(CobblemonSmartphoneItems.RED_SMARTPHONE)
        action.onClick()
        Host.tick(2)
    }

    private fun awaitSearch(searching: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 5000
        while (searching() && System.currentTimeMillis() < deadline) {
            Host.tick()
            Thread.sleep(5)
        }
    }

    @Test
    fun `GPS - a biome here is picked from the searched list and tracked until stopped, another dimension's is not`() {
        open(GpsAction)
        assertTrue(mc.screen is GpsScreen)
        ui.type("gps_search", "nether_wastes")
        ui.click(ui.tooltip("Not in this dimension"))
        assertTrue(mc.screen is GpsScreen && !GpsClientState.tracking, "a biome of another dimension can't be picked")

        ui.type("gps_search", "desert")
        ui.click(ui.card("minecraft:desert"))
        assertNull(mc.screen, "picking a biome closes the app")
        awaitSearch { GpsClientState.searchStatus == GpsClientState.SearchStatus.SEARCHING }
        assertEquals(BlockPos(10 + 32 * 64, 70, 20), GpsClientState.targetPos)

        open(GpsAction)
        assertTrue("Tracking minecraft:desert" in ui.texts())
        ui.click("Stop")
        assertFalse(GpsClientState.tracking)
    }

    @Test
    fun `structure compass - a structure is picked from the searched list and tracked until stopped`() {
        open(StructureCompassAction)
        ui.type("structure_compass_search", "village")
        ui.click(ui.card("Village Plains"))
        assertNull(mc.screen)
        awaitSearch { StructureCompassClientState.searchStatus == StructureCompassClientState.SearchStatus.SEARCHING }
        assertEquals(BlockPos(-300, 64, 200), StructureCompassClientState.targetPos)

        open(StructureCompassAction)
        assertTrue("Tracking Village Plains" in ui.texts())
        ui.click("Stop")
        assertFalse(StructureCompassClientState.tracking)
    }
}
