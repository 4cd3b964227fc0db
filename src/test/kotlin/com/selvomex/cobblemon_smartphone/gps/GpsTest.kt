package com.selvomex.cobblemon_smartphone.gps

import com.selvomex.cobblemon_smartphone.TestGame
import com.selvomex.cobblemon_smartphone.client.GpsClientState
import com.selvomex.cobblemon_smartphone.client.GpsClientState.SearchStatus
import com.selvomex.cobblemon_smartphone.network.handler.RequestGpsSearchHandler
import com.selvomex.cobblemon_smartphone.network.packet.BiomeListResponsePacket
import com.selvomex.cobblemon_smartphone.network.packet.RequestBiomeListPacket
import com.selvomex.cobblemon_smartphone.util.GpsDataProvider
import com.selvomex.cobblemon_smartphone.client.gui.GpsCompassOverlay
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.core.BlockPos
import net.minecraft.server.level.ServerPlayer
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import standin.Host
import standin.Worldgen

class GpsTest {
    companion object {
        lateinit var player: ServerPlayer

        @JvmStatic
        @BeforeAll
        fun boot() {
            player = TestGame.start()
            player.setPos(10.0, 70.0, 20.0)
            Worldgen.paintBiome(player.serverLevel(), 2000, -100, 2200, 100, "minecraft:desert")
            Host.tick()
        }

        /**
         * Ticks until the search settles, for up to 5 s (a rate-limited search is sent again after
         * a second); returns the greatest progress seen.
         */
        fun awaitSearch(): Int {
            var maxProgress = 0
            val deadline = System.currentTimeMillis() + 5000
            while (GpsClientState.searchStatus == SearchStatus.SEARCHING && System.currentTimeMillis() < deadline) {
                Host.tick()
                maxProgress = maxOf(maxProgress, GpsClientState.searchProgressCurrent)
                Thread.sleep(5)
            }
            return maxProgress
        }

        /** The HUD as the client's RenderGuiEvent handler draws it. */
        fun hud(): GuiGraphics = GuiGraphics(Host.client()).also { GpsCompassOverlay.render(it) }

        fun biomeList(): List<GpsDataProvider.BiomeInfo> {
            val id = GpsClientState.nextRequestId()
            GpsClientState.beginListRequest(id)
            RequestBiomeListPacket(id).sendToServer()
            Host.tick()
            val response = GpsClientState.consumeListResponse(id)!!
            assertEquals(BiomeListResponsePacket.Status.SUCCESS, response.status)
            return response.entries
        }
    }

    @Test
    fun `the GPS lists the biomes, searches outward for one with progress and tracks it until stopped`() {
        val biomes = biomeList()
        val desert = biomes.single { it.id == "minecraft:desert" }
        assertEquals(listOf("minecraft:overworld"), desert.dimensions)
        assertEquals("Minecraft", desert.modName)
        assertEquals(listOf("minecraft:is_nether"), biomes.single { it.id == "minecraft:crimson_forest" }.tags)

        GpsClientState.startTracking(desert)
        val progress = awaitSearch()
        assertEquals(SearchStatus.FOUND, GpsClientState.searchStatus)
        assertTrue(progress > 0 && GpsClientState.searchProgressMax == 100, "progress was sent ring by ring")
        val pos = GpsClientState.targetPos!!
        assertEquals("minecraft:desert", player.serverLevel().getBiome(pos).unwrapKey().get().location().toString())
        assertEquals(BlockPos(10 + 32 * 64, 70, 20), pos, "the nearest sampled desert column")
        val hud = hud()
        assertEquals(listOf("minecraft:desert — 2.0 km", "X: 2058 Y: 70 Z: 20"), hud.texts())
        assertTrue(hud.draws.any { it.kind() == GuiGraphics.Kind.ITEM && it.text().contains("gps_arrow") }, "the arrow")

        GpsClientState.stopTracking()
        assertEquals(SearchStatus.IDLE, GpsClientState.searchStatus)
        assertTrue(!GpsClientState.tracking && GpsClientState.targetPos == null)
        assertTrue(hud().draws.isEmpty())
    }

    @Test
    fun `a biome that is nowhere near, or not in this dimension, ends not found`() {
        val biomes = biomeList()
        for (id in listOf("minecraft:jungle", "minecraft:nether_wastes")) {
            GpsClientState.startTracking(biomes.single { it.id == id })
            awaitSearch()
            assertEquals(SearchStatus.NOT_FOUND, GpsClientState.searchStatus, id)
            assertEquals(listOf("Not found"), hud().texts())
            assertNotNull(GpsClientState.target)
        }
        GpsClientState.stopTracking()
    }

    @Test
    fun `the search reaches its last ring and no further`() {
        val level = player.serverLevel()
        val edge = 10 + RequestGpsSearchHandler.MAX_RING * RequestGpsSearchHandler.STEP
        Worldgen.paintBiome(level, edge, 20, edge + 10, 20, "minecraft:savanna")
        Worldgen.paintBiome(level, edge + 1, 30, edge + RequestGpsSearchHandler.STEP, 30, "minecraft:taiga")
        val biomes = biomeList()
        GpsClientState.startTracking(biomes.single { it.id == "minecraft:savanna" })
        awaitSearch()
        assertEquals(BlockPos(edge, 70, 20), GpsClientState.targetPos)
        GpsClientState.startTracking(biomes.single { it.id == "minecraft:taiga" })
        awaitSearch()
        assertEquals(SearchStatus.NOT_FOUND, GpsClientState.searchStatus)
        GpsClientState.stopTracking()
    }
}
