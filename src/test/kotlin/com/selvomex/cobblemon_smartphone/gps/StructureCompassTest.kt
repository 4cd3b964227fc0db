package com.selvomex.cobblemon_smartphone.gps

import com.selvomex.cobblemon_smartphone.TestGame
import com.selvomex.cobblemon_smartphone.client.StructureCompassClientState
import com.selvomex.cobblemon_smartphone.client.StructureCompassClientState.SearchStatus
import com.selvomex.cobblemon_smartphone.network.packet.RequestStructureListPacket
import com.selvomex.cobblemon_smartphone.client.gui.StructureCompassOverlay
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.core.BlockPos
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import standin.Host
import standin.Worldgen

class StructureCompassTest {
    private fun awaitSearch() {
        val deadline = System.currentTimeMillis() + 5000
        while (StructureCompassClientState.searchStatus == SearchStatus.SEARCHING && System.currentTimeMillis() < deadline) {
            Host.tick()
            Thread.sleep(5)
        }
    }

    @Test
    fun `the compass lists the structures and finds the nearest one placed, or ends not found`() {
        val player = TestGame.start()
        player.setPos(0.0, 64.0, 0.0)
        Worldgen.placeStructure(player.serverLevel(), "minecraft:village_plains", 900, 64, -400)
        Worldgen.placeStructure(player.serverLevel(), "minecraft:village_plains", -300, 64, 200)
        Worldgen.placeStructure(player.serverLevel(), "minecraft:village_plains", 5000, 64, 0) // past the search radius

        val id = StructureCompassClientState.nextRequestId()
        StructureCompassClientState.beginListRequest(id)
        RequestStructureListPacket(id).sendToServer()
        Host.tick()
        val structures = StructureCompassClientState.consumeListResponse(id)!!.entries
        assertEquals(listOf("minecraft:the_nether"), structures.single { it.id == "minecraft:fortress" }.dimensions)

        StructureCompassClientState.startTracking(structures.single { it.id == "minecraft:village_plains" })
        awaitSearch()
        assertEquals(SearchStatus.FOUND, StructureCompassClientState.searchStatus)
        assertEquals(BlockPos(-300, 64, 200), StructureCompassClientState.targetPos)
        val hud = GuiGraphics(Host.client()).also { StructureCompassOverlay.render(it) } // as the RenderGuiEvent handler draws it
        assertEquals(listOf("Village Plains — 361 m", "X: -300 Y: 64 Z: 200"), hud.texts())

        StructureCompassClientState.startTracking(structures.single { it.id == "minecraft:swamp_hut" })
        awaitSearch()
        assertEquals(SearchStatus.NOT_FOUND, StructureCompassClientState.searchStatus)

        StructureCompassClientState.stopTracking()
        assertEquals(SearchStatus.IDLE, StructureCompassClientState.searchStatus)
    }
}
