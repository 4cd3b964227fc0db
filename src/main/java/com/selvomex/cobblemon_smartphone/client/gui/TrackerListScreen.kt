/*
 * Runs the list flow that tracker screens share. init sends a request under a fresh id, and render
 * polls consumeList each frame until an answer comes or 10 seconds pass. The answer is stored in
 * all and filtered by the search text into results. buildContent rebuilds the header, search bar
 * and scroll list from that state. Only the first displayLimit results get cards, and the limit
 * grows by PAGE_BATCH when the list scrolls near its bottom. Selecting a card starts tracking
 * through the subclass and closes the screen.
 */
package com.selvomex.cobblemon_smartphone.client.gui

import com.selvomex.cobblemon_smartphone.client.ui.hd.HdBuilder
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdIconAtlas
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdPadding
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdPhoneScreen
import com.selvomex.cobblemon_smartphone.item.SmartphoneColor
import com.selvomex.cobblemon_smartphone.theme.SmartphoneTheme
import net.minecraft.client.Minecraft
import net.minecraft.network.chat.Component
import net.minecraft.world.item.ItemStack

/**
 * What the GPS and the structure compass screens share: the list of targets the server sends
 * (awaited by request id, with a timeout), live search, paging, a card per target that can be
 * tracked when it is in the player's dimension, and the header's stop button.
 */
abstract class TrackerListScreen<T>(
    color: SmartphoneColor,
    smartphoneStack: ItemStack?,
    title: Component,
) : HdPhoneScreen(color, smartphoneStack, title) {
    /** One target as a card shows it. */
    protected class Entry(val title: String, val id: String, val dimensions: List<String>, val modName: String)

    /** Where the list comes from and what tracking does. */
    protected abstract val langPrefix: String
    /**
     * Called on each init; consumeList and cancelListRequest are then keyed by the id it returns.
     */
    protected abstract fun nextRequestId(): Long
    protected abstract fun sendListRequest(requestId: Long)
    protected abstract fun cancelListRequest(requestId: Long)
    /** The answer to [requestId] once it came: the targets, or null with an error key; null while waiting. */
    protected abstract fun consumeList(requestId: Long): Pair<List<T>?, String?>?
    protected abstract fun entry(target: T): Entry
    protected abstract val tracking: Boolean
    protected abstract val trackedName: String?
    protected abstract fun startTracking(target: T)
    protected abstract fun stopTracking()

    /**
     * -1 until init runs; removed cancels whichever id is current.
     */
    private var requestId = -1L
    private var requestStartedAt = 0L
    /**
     * Polling runs only while this is true. It is cleared once by an answer or the timeout, so a
     * late answer after a timeout is never read.
     */
    private var loading = true
    private var errorKey: String? = null
    private var all: List<T> = emptyList()
    private var results: List<T> = emptyList()
    /**
     * The number of result cards built; it is reset to one batch on every search change.
     */
    private var displayLimit = PAGE_BATCH

    override fun init() {
        super.init()
        requestId = nextRequestId()
        requestStartedAt = System.currentTimeMillis()
        loading = true
        errorKey = null
        sendListRequest(requestId)
    }

    override fun removed() {
        // The pending request is cancelled on close, also when its answer has already been
        // consumed.
        cancelListRequest(requestId)
        super.removed()
    }

    override fun render(guiGraphics: net.minecraft.client.gui.GuiGraphics, mouseX: Int, mouseY: Int, delta: Float) {
        if (loading) {
            // The answer is polled here each frame rather than pushed in; it stays null until the
            // response is stored.
            val answer = consumeList(requestId)
            if (answer != null) {
                loading = false
                errorKey = answer.second
                // An error answer carries no list, so all becomes empty. Refiltering with the
                // current search text makes text typed while loading apply at once.
                all = answer.first ?: emptyList()
                onSearchChanged(stateStore.getInputText(searchId))
            } else if (System.currentTimeMillis() - requestStartedAt >= REQUEST_TIMEOUT_MS) {
                loading = false
                errorKey = "cobblemon_smartphone.pokeinfo.error.timeout"
            }
        }
        super.render(guiGraphics, mouseX, mouseY, delta)
    }

    /**
     * Both ids derive from langPrefix, so each subclass keeps its own search text and scroll
     * offset in stateStore.
     */
    private val searchId get() = "${langPrefix}_search"
    private val scrollId get() = "${langPrefix}_list"

    override fun buildContent(theme: SmartphoneTheme, b: HdBuilder) {
        // The count is hidden while loading or after an error; for example, 12 matches out of 140
        // show "12 / 140". While tracking, the tracked name replaces it in the header.
        val count = if (loading || errorKey != null) null else "${results.size} / ${all.size}"
        TrackerComponents.buildHeader(
            builder = b,
            icon = HdIconAtlas.Icon.COMPASS,
            title = title.string,
            countText = trackedName?.let { lang("tracking", it) } ?: count,
            tracking = tracking,
            stopLabel = lang("stop"),
            stopTooltip = lang("stop_tooltip"),
            onStopTracking = ::stopTracking,
        )
        TrackerComponents.buildSearchBar(b, searchId, lang("search"), ::onSearchChanged)
        b.scroll(
            id = scrollId,
            gap = 5f,
            padding = HdPadding.symmetric(8f, 4f),
            onNearBottom = { if (displayLimit < results.size) displayLimit = (displayLimit + PAGE_BATCH).coerceAtMost(results.size) },
        ) { list ->
            if (results.isEmpty()) {
                // An error wins over loading, and loading over an empty result; the card loop
                // below then has nothing to build.
                val message = when {
                    errorKey != null -> TrackerComponents.tr(errorKey!!)
                    loading -> lang("loading")
                    else -> lang("empty")
                }
                TrackerComponents.buildEmptyState(list, message)
            }
            results.take(displayLimit).forEach { target ->
                val e = entry(target)
                // Targets in another dimension still get a card, with the other_dimension tooltip
                // instead of track.
                val trackable = TrackerComponents.isInCurrentDimension(e.dimensions)
                TrackerComponents.buildTrackerCard(
                    builder = list,
                    theme = theme,
                    title = e.title,
                    idLabel = lang("id"),
                    idValue = e.id,
                    dimsLabel = lang("dimensions"),
                    dimsValue = TrackerComponents.formatDimensions(e.dimensions, lang("any_dimension")),
                    modLabel = lang("mod"),
                    modValue = e.modName,
                    trackable = trackable,
                    tooltipText = if (trackable) lang("track") else lang("other_dimension"),
                    onSelect = {
                        startTracking(target)
                        Minecraft.getInstance().setScreen(null)
                    },
                )
            }
        }
    }

    /** Matches the name, id or mod anywhere, ignoring case; paging starts over. */
    private fun onSearchChanged(query: String) {
        // A blank or all-space query keeps the whole list, unfiltered.
        val q = query.trim().lowercase()
        results = if (q.isEmpty()) all else all.filter { target ->
            val e = entry(target)
            listOf(e.title, e.id, e.modName).any { it.lowercase().contains(q) }
        }
        // Paging and the scroll offset restart, so a new result set is shown from its first card.
        displayLimit = PAGE_BATCH
        stateStore.scroll(scrollId).offset = 0f
    }

    private fun lang(key: String, vararg args: Any): String =
        Component.translatable("cobblemon_smartphone.$langPrefix.$key", *args).string

    companion object {
        private const val REQUEST_TIMEOUT_MS = 10_000L
        private const val PAGE_BATCH = 40
    }
}
