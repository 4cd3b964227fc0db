package com.selvomex.cobblemon_smartphone.client

import com.selvomex.cobblemon_smartphone.network.packet.BiomeListResponsePacket
import com.selvomex.cobblemon_smartphone.network.packet.GpsSearchProgressPacket
import com.selvomex.cobblemon_smartphone.network.packet.GpsSearchResultPacket
import com.selvomex.cobblemon_smartphone.network.packet.RequestGpsSearchPacket
import com.selvomex.cobblemon_smartphone.util.GpsDataProvider
import net.minecraft.core.BlockPos

/**
 * The GPS on the client: the biome lists the GPS screen awaits, and the tracked biome with its
 * search. The packet handlers call in from the network thread, hence the volatile fields.
 */
object GpsClientState {
    enum class SearchStatus { IDLE, SEARCHING, FOUND, NOT_FOUND }

    /** A search with no answer after this long ends as not found. */
    private const val SEARCH_TIMEOUT_MS = 30_000L
    /** A rate-limited search is sent again after this long. */
    private const val RETRY_DELAY_MS = 1_000L

    private val lists = PendingResponses<BiomeListResponsePacket>()

    @Volatile var tracking: Boolean = false
        private set
    @Volatile var target: GpsDataProvider.BiomeInfo? = null
        private set
    @Volatile var searchStatus: SearchStatus = SearchStatus.IDLE
        private set
    @Volatile var targetPos: BlockPos? = null
        private set
    /** The dimension the search ran in. */
    @Volatile var targetDimension: String? = null
        private set
    @Volatile var searchProgressCurrent: Int = 0
        private set
    @Volatile var searchProgressMax: Int = 0
        private set

    /**
     * -1 means no search is under way. Ids start at 1, so no reply ever matches it.
     */
    @Volatile private var searchRequestId: Long = -1L
    @Volatile private var searchSentAt: Long = 0L
    /**
     * 0 means no retry is pending. Otherwise it holds the time at which the rate-limited search is
     * sent again.
     */
    @Volatile private var retryAt: Long = 0L

    fun nextRequestId(): Long = lists.nextId()

    fun beginListRequest(requestId: Long) = lists.begin(requestId)

    fun consumeListResponse(requestId: Long): BiomeListResponsePacket? = lists.consume(requestId)

    fun cancelListRequest(requestId: Long) = lists.cancel(requestId)

    fun accept(packet: BiomeListResponsePacket) = lists.accept(packet.requestId, packet)

    /** Sample data (the screenshot harness): answers the lists awaited now. */
    fun injectMockBiomes(biomes: List<GpsDataProvider.BiomeInfo>) =
        lists.acceptAll { BiomeListResponsePacket(it, BiomeListResponsePacket.Status.SUCCESS, biomes) }

    /** Tracks [biome]: asks the server to search for it around the player. */
    fun startTracking(biome: GpsDataProvider.BiomeInfo) {
        // The old position is cleared first, so the previous target's result never shows for the
        // new one.
        tracking = true
        target = biome
        targetPos = null
        targetDimension = null
        sendSearch()
    }

    private fun sendSearch() {
        val biome = target ?: return
        searchStatus = SearchStatus.SEARCHING
        searchProgressCurrent = 0
        searchProgressMax = 0
        retryAt = 0L
        // Takes a fresh id from the list counter. This keeps it apart from list requests and makes
        // replies to any earlier search stale.
        searchRequestId = lists.nextId()
        searchSentAt = System.currentTimeMillis()
        RequestGpsSearchPacket(searchRequestId, biome.id).sendToServer()
    }

    fun stopTracking() {
        tracking = false
        target = null
        targetPos = null
        targetDimension = null
        searchStatus = SearchStatus.IDLE
        searchProgressCurrent = 0
        searchProgressMax = 0
        searchRequestId = -1L
        retryAt = 0L
    }

    fun acceptSearchProgress(packet: GpsSearchProgressPacket) {
        // Progress for an older search, or for one that has already ended, is ignored.
        if (packet.requestId != searchRequestId || searchStatus != SearchStatus.SEARCHING) return
        searchProgressCurrent = packet.currentRing
        searchProgressMax = packet.maxRing
    }

    fun acceptSearchResult(packet: GpsSearchResultPacket) {
        if (packet.requestId != searchRequestId || searchStatus != SearchStatus.SEARCHING) return
        when (packet.status) {
            GpsSearchResultPacket.Status.FOUND -> {
                targetPos = packet.pos
                targetDimension = packet.dimension
                // A FOUND reply without a position counts as not found.
                searchStatus = if (packet.pos != null) SearchStatus.FOUND else SearchStatus.NOT_FOUND
            }
            // The status stays SEARCHING; tick sends the search again once the delay has passed.
            GpsSearchResultPacket.Status.RATE_LIMITED -> retryAt = System.currentTimeMillis() + RETRY_DELAY_MS
            GpsSearchResultPacket.Status.NOT_FOUND, GpsSearchResultPacket.Status.ERROR -> searchStatus = SearchStatus.NOT_FOUND
        }
    }

    /** Each client tick: sends a rate-limited search again, and ends a search left unanswered. */
    fun tick() {
        if (!tracking || searchStatus != SearchStatus.SEARCHING) return
        val now = System.currentTimeMillis()
        // Example: a RATE_LIMITED reply at t=5000 sets retryAt to 6000, and the first tick at or
        // after 6000 resends. The timeout only runs while no retry is pending, and each resend
        // restarts it.
        if (retryAt in 1..now) sendSearch()
        else if (retryAt == 0L && now - searchSentAt > SEARCH_TIMEOUT_MS) searchStatus = SearchStatus.NOT_FOUND
    }

    /** Leaving the world: nothing is tracked or awaited any more. */
    fun reset() {
        // Also clears the awaited biome lists, so answers from the old world are dropped.
        stopTracking()
        lists.clear()
    }
}
