package com.selvomex.cobblemon_smartphone.client

import com.selvomex.cobblemon_smartphone.network.packet.SpeciesDetailResponsePacket
import com.selvomex.cobblemon_smartphone.network.packet.SpeciesListResponsePacket
import com.selvomex.cobblemon_smartphone.util.PokeInfoDataProvider

/**
 * The species lists and details the PokeInfo screens await, matched by request id. The packet
 * handlers call in from the network thread.
 */
object PokeInfoClientState {
    private val lists = PendingResponses<SpeciesListResponsePacket>()
    private val details = PendingResponses<SpeciesDetailResponsePacket>()

    /**
     * Detail requests take ids from this same counter, so no id is handed out twice across lists
     * and details.
     */
    fun nextRequestId(): Long = lists.nextId()

    fun beginListRequest(requestId: Long) = lists.begin(requestId)

    fun consumeListResponse(requestId: Long): SpeciesListResponsePacket? = lists.consume(requestId)

    fun cancelListRequest(requestId: Long) = lists.cancel(requestId)

    /**
     * Call before sending the request, otherwise a quick reply is dropped.
     */
    fun beginDetailRequest(requestId: Long) = details.begin(requestId)

    fun consumeDetailResponse(requestId: Long): SpeciesDetailResponsePacket? = details.consume(requestId)

    fun cancelDetailRequest(requestId: Long) = details.cancel(requestId)

    /**
     * Overloaded by packet type, so each reply reaches its own set of waiting requests.
     */
    fun accept(packet: SpeciesListResponsePacket) = lists.accept(packet.requestId, packet)

    fun accept(packet: SpeciesDetailResponsePacket) = details.accept(packet.requestId, packet)

    /** Sample data (the screenshot harness): answers the lists awaited now. */
    fun injectMockList(species: List<PokeInfoDataProvider.SpeciesInfo>) =
        lists.acceptAll { SpeciesListResponsePacket(it, SpeciesListResponsePacket.Status.SUCCESS, species) }

    /** Sample data (the screenshot harness): answers the details awaited now. */
    fun injectMockDetail(forms: List<PokeInfoDataProvider.SpeciesDetail>) =
        details.acceptAll { SpeciesDetailResponsePacket(it, SpeciesDetailResponsePacket.Status.SUCCESS, forms) }
}
