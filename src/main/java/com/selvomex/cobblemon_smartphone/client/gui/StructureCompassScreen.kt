/*
 * Binds the structure compass to TrackerListScreen's request-and-poll flow. A list request is
 * registered in StructureCompassClientState under its id and then sent as
 * RequestStructureListPacket. The answer is read back from that state by the same id and turned
 * into targets or an error key. Tracking goes through the same state object that
 * StructureCompassOverlay reads, so picking a card here drives the HUD.
 */
package com.selvomex.cobblemon_smartphone.client.gui

import com.selvomex.cobblemon_smartphone.client.StructureCompassClientState
import com.selvomex.cobblemon_smartphone.item.SmartphoneColor
import com.selvomex.cobblemon_smartphone.network.packet.RequestStructureListPacket
import com.selvomex.cobblemon_smartphone.network.packet.StructureListResponsePacket
import com.selvomex.cobblemon_smartphone.util.StructureDataProvider
import net.minecraft.network.chat.Component
import net.minecraft.world.item.ItemStack

/** The structure compass app: every structure of the server; picking one in this dimension tracks it. */
class StructureCompassScreen(color: SmartphoneColor, smartphoneStack: ItemStack?) :
    TrackerListScreen<StructureDataProvider.StructureInfo>(color, smartphoneStack, Component.translatable("cobblemon_smartphone.screen.structure_compass")) {
    override val langPrefix = "structure_compass"
    override fun nextRequestId() = StructureCompassClientState.nextRequestId()

    override fun sendListRequest(requestId: Long) {
        // The id is registered in the client state before the packet leaves, so the answer can be
        // matched to it when it arrives.
        StructureCompassClientState.beginListRequest(requestId)
        RequestStructureListPacket(requestId).sendToServer()
    }

    override fun cancelListRequest(requestId: Long) = StructureCompassClientState.cancelListRequest(requestId)

    /**
     * A null from the state means no answer yet, and the screen keeps waiting. SUCCESS yields the
     * entries with no error, while RATE_LIMITED and ERROR yield no list and a pokeinfo error key.
     */
    override fun consumeList(requestId: Long) = StructureCompassClientState.consumeListResponse(requestId)?.let {
        when (it.status) {
            StructureListResponsePacket.Status.SUCCESS -> it.entries to null
            StructureListResponsePacket.Status.RATE_LIMITED -> null to "cobblemon_smartphone.pokeinfo.error.rate_limited"
            StructureListResponsePacket.Status.ERROR -> null to "cobblemon_smartphone.pokeinfo.error.server"
        }
    }

    /**
     * Card titles use the overlay's displayName, so a card and the HUD name a structure alike.
     */
    override fun entry(target: StructureDataProvider.StructureInfo) =
        Entry(StructureCompassOverlay.displayName(target), target.id, target.dimensions, target.modName)

    override val tracking get() = StructureCompassClientState.tracking
    override val trackedName get() = StructureCompassClientState.target?.let(StructureCompassOverlay::displayName)
    override fun startTracking(target: StructureDataProvider.StructureInfo) = StructureCompassClientState.startTracking(target)
    override fun stopTracking() = StructureCompassClientState.stopTracking()
}
