package com.selvomex.cobblemon_smartphone.network.handler

import com.cobblemon.mod.common.api.net.ServerNetworkPacketHandler
import com.selvomex.cobblemon_smartphone.CobblemonSmartphone
import com.selvomex.cobblemon_smartphone.network.PokeInfoRequestLimiter
import com.selvomex.cobblemon_smartphone.network.packet.GpsSearchProgressPacket
import com.selvomex.cobblemon_smartphone.network.packet.GpsSearchResultPacket
import com.selvomex.cobblemon_smartphone.network.packet.RequestGpsSearchPacket
import net.minecraft.core.BlockPos
import net.minecraft.core.Holder
import net.minecraft.core.registries.Registries
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.level.biome.Biome
import net.neoforged.bus.api.SubscribeEvent
import net.neoforged.fml.common.EventBusSubscriber
import net.neoforged.neoforge.event.tick.ServerTickEvent
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * Server side of the GPS: looks for the requested biome in square rings around the player, a few
 * rings each server tick, sending the ring reached as progress and then the result. A player has
 * one search at a time; a new request replaces the running one.
 */
@EventBusSubscriber(modid = "cobblemon_smartphone")
object RequestGpsSearchHandler : ServerNetworkPacketHandler<RequestGpsSearchPacket> {
    /** Blocks between two sampled columns, and between two rings. */
    const val STEP = 64
    /** The last ring: the search reaches MAX_RING * STEP blocks from the player. */
    const val MAX_RING = 100
    /**
     * Ring r has 8r sampled columns (ring 0 has 1). The last four rings, 97 to 100, take 3,152
     * biome lookups in one tick.
     */
    private const val RINGS_PER_TICK = 4

    /**
     * A refused request is answered RATE_LIMITED and leaves any running search in place.
     */
    private val limiter = PokeInfoRequestLimiter(1000L)
    /**
     * Entries are removed while the tick loop iterates over this map. A plain HashMap would throw
     * on that.
     */
    private val searches = ConcurrentHashMap<UUID, Search>()

    private class Search(
        val requestId: Long,
        val level: ServerLevel,
        val biome: Holder<Biome>,
        val center: BlockPos,
    ) {
        // The next ring to scan. Ring 0 is just the centre column.
        var ring = 0
    }

    override fun handle(packet: RequestGpsSearchPacket, server: MinecraftServer, player: ServerPlayer) {
        server.execute {
            if (!CobblemonSmartphone.config.features.enableGps) return@execute
            val level = player.serverLevel()
            val dimension = level.dimension().location().toString()
            if (!limiter.tryAcquire(player.uuid)) {
                GpsSearchResultPacket(packet.requestId, GpsSearchResultPacket.Status.RATE_LIMITED, dimension, null).sendToPlayer(player)
                return@execute
            }
            val biome = ResourceLocation.tryParse(packet.biomeId)
                ?.let { server.registryAccess().registryOrThrow(Registries.BIOME).getHolder(it).orElse(null) }
            if (biome == null) {
                // An unknown biome also drops any earlier search, so its progress packets stop.
                searches.remove(player.uuid)
                GpsSearchResultPacket(packet.requestId, GpsSearchResultPacket.Status.ERROR, dimension, null).sendToPlayer(player)
                return@execute
            }
            // A biome this dimension can't have is not searched for.
            if (biome !in level.chunkSource.generator.biomeSource.possibleBiomes()) {
                // A biome this dimension can't have also ends any earlier search.
                searches.remove(player.uuid)
                GpsSearchResultPacket(packet.requestId, GpsSearchResultPacket.Status.NOT_FOUND, dimension, null).sendToPlayer(player)
                return@execute
            }
            // Replaces any running search, whose result is then never sent. The centre is fixed
            // here, so moving later does not move the rings.
            searches[player.uuid] = Search(packet.requestId, level, biome, player.blockPosition())
        }
    }

    @SubscribeEvent
    fun onServerTick(event: ServerTickEvent.Post) {
        for ((uuid, search) in searches) {
            val player = event.server.playerList.getPlayer(uuid)
            // A player who left or changed dimension drops the search.
            if (player == null || player.level() !== search.level) {
                // Removes only this exact entry. A newer search that replaced it stays.
                searches.remove(uuid, search)
                continue
            }
            step(player, uuid, search)
        }
    }

    private fun step(player: ServerPlayer, uuid: UUID, search: Search) {
        val dimension = search.level.dimension().location().toString()
        // Each ring is scanned before the limit test, so ring MAX_RING is searched too. That is
        // 101 rings in all, finished within 26 ticks.
        repeat(RINGS_PER_TICK) {
            val found = scanRing(search)
            if (found != null || search.ring >= MAX_RING) {
                searches.remove(uuid, search)
                val status = if (found != null) GpsSearchResultPacket.Status.FOUND else GpsSearchResultPacket.Status.NOT_FOUND
                GpsSearchResultPacket(search.requestId, status, dimension, found).sendToPlayer(player)
                // Found or not, the search ends with exactly one result packet.
                return
            }
            search.ring++
        }
        // One progress packet per tick. It carries the next ring to scan, out of MAX_RING.
        GpsSearchProgressPacket(search.requestId, search.ring, MAX_RING).sendToPlayer(player)
    }

    /** The column of the biome nearest to the centre on the current ring, or null. */
    private fun scanRing(search: Search): BlockPos? {
        val r = search.ring
        var best: BlockPos? = null
        var bestDist = Long.MAX_VALUE
        // Walks the full (2r+1)² square and keeps only its edge: for r = 2, 25 cells are visited
        // and 16 sampled.
        for (i in -r..r) {
            for (j in -r..r) {
                // Only the ring's edge: the inside was scanned by the earlier rings.
                if (maxOf(Math.abs(i), Math.abs(j)) != r) continue
                // Y offset 0: every column is sampled at the Y of the player's position when the
                // search began.
                val pos = search.center.offset(i * STEP, 0, j * STEP)
                if (!search.level.getBiome(pos).`is`(search.biome.unwrapKey().get())) continue
                // Squared distance in ring cells. On ring 3, (3, 0) scores 9 and beats the corner
                // (3, 3), which scores 18.
                val dist = i.toLong() * i + j.toLong() * j
                // Strict <: of equally near columns, the first in scan order is kept.
                if (dist < bestDist) {
                    bestDist = dist
                    best = pos
                }
            }
        }
        return best
    }
}
