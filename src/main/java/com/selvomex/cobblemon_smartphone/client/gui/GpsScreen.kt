/*
 * Plugs the server's biome list into TrackerListScreen's request, response and tracking hooks.
 * Request ids come from GpsClientState, and each id is registered there before its packet goes
 * out. The base screen then polls consumeList until a result appears. That result becomes either
 * the entries or an error key, and tracking a biome is handed to GpsClientState.
 */
package com.selvomex.cobblemon_smartphone.client.gui

import com.selvomex.cobblemon_smartphone.client.GpsClientState
import com.selvomex.cobblemon_smartphone.item.SmartphoneColor
import com.selvomex.cobblemon_smartphone.network.packet.BiomeListResponsePacket
import com.selvomex.cobblemon_smartphone.network.packet.RequestBiomeListPacket
import com.selvomex.cobblemon_smartphone.util.GpsDataProvider
import net.minecraft.network.chat.Component
import net.minecraft.world.item.ItemStack

/** The GPS app: every biome of the server; picking one in this dimension tracks it on the HUD. */
class GpsScreen(color: SmartphoneColor, smartphoneStack: ItemStack?) :
    TrackerListScreen<GpsDataProvider.BiomeInfo>(color, smartphoneStack, Component.translatable("cobblemon_smartphone.screen.gps")) {
    override val langPrefix = "gps"
    override fun nextRequestId() = GpsClientState.nextRequestId()

    override fun sendListRequest(requestId: Long) {
        // The id is registered before the packet is sent, so the reply can be matched to this
        // request.
        GpsClientState.beginListRequest(requestId)
        RequestBiomeListPacket(requestId).sendToServer()
    }

    override fun cancelListRequest(requestId: Long) = GpsClientState.cancelListRequest(requestId)

    /**
     * Returns null while no response has arrived. SUCCESS gives the entries with no error. The
     * other statuses give no list and reuse PokeInfo's error keys.
     */
    override fun consumeList(requestId: Long) = GpsClientState.consumeListResponse(requestId)?.let {
        when (it.status) {
            BiomeListResponsePacket.Status.SUCCESS -> it.entries to null
            BiomeListResponsePacket.Status.RATE_LIMITED -> null to "cobblemon_smartphone.pokeinfo.error.rate_limited"
            BiomeListResponsePacket.Status.ERROR -> null to "cobblemon_smartphone.pokeinfo.error.server"
        }
    }

    /**
     * The row is labelled with the translated biome name, while its id, dimensions and mod name
     * come from the target.
     */
    override fun entry(target: GpsDataProvider.BiomeInfo) = Entry(biomeName(target.id), target.id, target.dimensions, target.modName)

    override val tracking get() = GpsClientState.tracking
    /**
     * Null when nothing is being tracked.
     */
    override val trackedName get() = GpsClientState.target?.let { biomeName(it.id) }
    override fun startTracking(target: GpsDataProvider.BiomeInfo) = GpsClientState.startTracking(target)
    override fun stopTracking() = GpsClientState.stopTracking()

    /** The biome's translated name (biome.<namespace>.<path>), or its id. */
    private fun biomeName(id: String): String =
        Component.translatableWithFallback("biome.${id.replace(':', '.')}", id).string
}
