/*
 * Client state for the structure compass. Structure-list requests go through PendingResponses
 * keyed by request id, and one tracked structure at a time has its search sent to the server.
 * startTracking sets the target and sends a search. acceptSearchResult moves the status on only
 * for the current request id. tick resends after a rate limit and times out searches with no
 * answer. Unlike the GPS state, it keeps no search-progress counters.
 */
package com.selvomex.cobblemon_smartphone.client

import com.selvomex.cobblemon_smartphone.network.packet.RequestStructureSearchPacket
import com.selvomex.cobblemon_smartphone.network.packet.StructureListResponsePacket
import com.selvomex.cobblemon_smartphone.network.packet.StructureSearchResultPacket
import com.selvomex.cobblemon_smartphone.util.StructureDataProvider
import net.minecraft.core.BlockPos

/**
 * The structure compass on the client: the structure lists its screen awaits, and the tracked
 * structure with its search. The packet handlers call in from the network thread.
 */
object StructureCompassClientState {
    enum class SearchStatus { IDLE, SEARCHING, FOUND, NOT_FOUND }

    /**
     * A search with no answer within 30 seconds is marked not found. After a rate-limit reply, the
     * retry is due 1 second later.
     */
    private const val SEARCH_TIMEOUT_MS = 30_000L
    private const val RETRY_DELAY_MS = 1_000L

    private val lists = PendingResponses<StructureListResponsePacket>()

    @Volatile var tracking: Boolean = false
        private set
    @Volatile var target: StructureDataProvider.StructureInfo? = null
        private set
    @Volatile var searchStatus: SearchStatus = SearchStatus.IDLE
        private set
    @Volatile var targetPos: BlockPos? = null
        private set
    @Volatile var targetDimension: String? = null
        private set

    /**
     * The id of the search in flight, where -1 means none. Ids from nextId start at 1, so no
     * packet can match -1.
     */
    @Volatile private var searchRequestId: Long = -1L
    @Volatile private var searchSentAt: Long = 0L
    /**
     * 0 means no retry is pending; otherwise it is the wall-clock time in milliseconds at which
     * tick resends.
     */
    @Volatile private var retryAt: Long = 0L

    fun nextRequestId(): Long = lists.nextId()

    fun beginListRequest(requestId: Long) = lists.begin(requestId)

    fun consumeListResponse(requestId: Long): StructureListResponsePacket? = lists.consume(requestId)

    fun cancelListRequest(requestId: Long) = lists.cancel(requestId)

    fun accept(packet: StructureListResponsePacket) = lists.accept(packet.requestId, packet)

    /** Sample data (the screenshot harness): answers the lists awaited now. */
    fun injectMockStructures(structures: List<StructureDataProvider.StructureInfo>) =
        lists.acceptAll { StructureListResponsePacket(it, StructureListResponsePacket.Status.SUCCESS, structures) }

    fun startTracking(structure: StructureDataProvider.StructureInfo) {
        tracking = true
        target = structure
        targetPos = null
        targetDimension = null
        sendSearch()
    }

    private fun sendSearch() {
        val structure = target ?: return
        searchStatus = SearchStatus.SEARCHING
        retryAt = 0L
        // Search ids come from the same counter as list requests, so each resend gets a fresh id
        // and results for a superseded search no longer match.
        searchRequestId = lists.nextId()
        searchSentAt = System.currentTimeMillis()
        RequestStructureSearchPacket(searchRequestId, structure.id).sendToServer()
    }

    fun stopTracking() {
        tracking = false
        target = null
        targetPos = null
        targetDimension = null
        searchStatus = SearchStatus.IDLE
        searchRequestId = -1L
        retryAt = 0L
    }

    fun acceptSearchResult(packet: StructureSearchResultPacket) {
        // Results for an earlier search, or any arriving after stopTracking or after a search has
        // finished, are dropped.
        if (packet.requestId != searchRequestId || searchStatus != SearchStatus.SEARCHING) return
        when (packet.status) {
            StructureSearchResultPacket.Status.FOUND -> {
                targetPos = packet.pos
                targetDimension = packet.dimension
                // A FOUND reply without a position counts as not found.
                searchStatus = if (packet.pos != null) SearchStatus.FOUND else SearchStatus.NOT_FOUND
            }
            // The status stays SEARCHING, and tick resends once retryAt has passed.
            StructureSearchResultPacket.Status.RATE_LIMITED -> retryAt = System.currentTimeMillis() + RETRY_DELAY_MS
            StructureSearchResultPacket.Status.NOT_FOUND, StructureSearchResultPacket.Status.ERROR -> searchStatus = SearchStatus.NOT_FOUND
        }
    }

    /** Each client tick: sends a rate-limited search again, and ends a search left unanswered. */
    fun tick() {
        if (!tracking || searchStatus != SearchStatus.SEARCHING) return
        val now = System.currentTimeMillis()
        // retryAt in 1..now holds only when a retry is set and due, for example retryAt 5000 and
        // now 5200. sendSearch then resets retryAt to 0 and restarts the timeout clock. The
        // timeout is checked only while no retry is pending.
        if (retryAt in 1..now) sendSearch()
        else if (retryAt == 0L && now - searchSentAt > SEARCH_TIMEOUT_MS) searchStatus = SearchStatus.NOT_FOUND
    }

    /**
     * Also drops every awaited list request, so replies arriving after leaving the world are
     * ignored.
     */
    fun reset() {
        stopTracking()
        lists.clear()
    }
}
