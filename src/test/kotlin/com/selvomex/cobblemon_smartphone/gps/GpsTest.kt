/*
 * Drives GPS biome searches through GpsClientState and the server, with no screen open. biomeList
 * registers a fresh request id, sends the list request and takes the matching response after one
 * tick. startTracking sends a search, awaitSearch ticks until the status leaves SEARCHING, and hud
 * renders the overlay into a fresh GuiGraphics so its texts can be read. Both tests share the
 * static client state and the world painted in boot, and each ends with stopTracking.
 */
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
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import standin.Host
import standin.Worldgen

class GpsTest {
    companion object {
        /**
         * Set in boot and used by the ring test to paint biomes into the player's level.
         */
        lateinit var player: ServerPlayer

        @JvmStatic
        @BeforeAll
        fun boot() {
            player = TestGame.start()
            // The player stands at x 10, z 20, the centre from which the search rings are counted.
            player.setPos(10.0, 70.0, 20.0)
            Worldgen.paintBiome(player.serverLevel(), 2000, -100, 2200, 100, "minecraft:desert")
            Host.tick()
        }

        /**
         * Ticks until the search settles. A search the server rate-limits is sent again a second
         * on, one left unanswered ends 30 s on (wall clock); the ticks, at least 5 ms apart, go on
         * for 50 s at most.
         */
        fun awaitSearch() {
            var ticks = 0
            while (GpsClientState.searchStatus == SearchStatus.SEARCHING && ticks++ < 10_000) {
                Host.tick()
                Thread.sleep(5)
            }
        }

        /** The HUD as the client's RenderGuiEvent handler draws it. */
        fun hud(): GuiGraphics = GuiGraphics(Host.client()).also { GpsCompassOverlay.render(it) }

        fun biomeList(): List<GpsDataProvider.BiomeInfo> {
            // The id is registered before the packet goes out, and the response is taken by that
            // same id after one tick. The !! fails the test if no response has arrived by then.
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
    fun `a biome that is nowhere near, or not in this dimension, ends not found`() {
        val biomes = biomeList()
        // Biome entries carry tags; crimson_forest's only tag is minecraft:is_nether.
        assertEquals(listOf("minecraft:is_nether"), biomes.single { it.id == "minecraft:crimson_forest" }.tags)
        // Neither biome is painted near the player, and nether_wastes is in another dimension;
        // both searches must end NOT_FOUND.
        for (id in listOf("minecraft:jungle", "minecraft:nether_wastes")) {
            GpsClientState.startTracking(biomes.single { it.id == id })
            awaitSearch()
            assertEquals(SearchStatus.NOT_FOUND, GpsClientState.searchStatus, id)
            // A NOT_FOUND search leaves the HUD with the single text Not found.
            assertEquals(listOf("Not found"), hud().texts())
            // The target stays set after NOT_FOUND until stopTracking clears it.
            assertNotNull(GpsClientState.target)
        }
        GpsClientState.stopTracking()
    }

    @Test
    fun `the search reaches its last ring and no further`() {
        val level = player.serverLevel()
        // edge is the x reached by the last ring, MAX_RING steps of STEP blocks east of the
        // player's x 10.
        val edge = 10 + RequestGpsSearchHandler.MAX_RING * RequestGpsSearchHandler.STEP
        // The savanna begins exactly at edge, so only the last ring reaches it.
        Worldgen.paintBiome(level, edge, 20, edge + 10, 20, "minecraft:savanna")
        // The taiga starts one block past edge, and nothing is searched beyond the last ring.
        Worldgen.paintBiome(level, edge + 1, 30, edge + RequestGpsSearchHandler.STEP, 30, "minecraft:taiga")
        val biomes = biomeList()
        GpsClientState.startTracking(biomes.single { it.id == "minecraft:savanna" })
        awaitSearch()
        // Found at exactly edge, with the player's Y of 70.
        assertEquals(BlockPos(edge, 70, 20), GpsClientState.targetPos)
        GpsClientState.startTracking(biomes.single { it.id == "minecraft:taiga" })
        awaitSearch()
        assertEquals(SearchStatus.NOT_FOUND, GpsClientState.searchStatus)
        GpsClientState.stopTracking()
    }
}
