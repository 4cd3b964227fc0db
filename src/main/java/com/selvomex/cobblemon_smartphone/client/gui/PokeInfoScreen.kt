/*
 * Shows a searchable species list whose data comes from a single server request that is polled for
 * on every frame. init() takes a fresh request id, registers it with PokeInfoClientState and sends
 * the request packet. Each render() first calls receiveSpeciesList(), which either stores the
 * returned species or ends loading with an error key. onSearchChanged() derives results from
 * allSpecies and resets paging, and buildContent() draws a header, a search bar and up to
 * displayLimit cards from results. Clicking a card opens PokeInfoDetailScreen, and removed()
 * cancels the pending request.
 */
package com.selvomex.cobblemon_smartphone.client.gui

import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.selvomex.cobblemon_smartphone.client.PokeInfoClientState
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdAlign
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdBackground
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdBuilder
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdColorSpec
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdIconAtlas
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdPadding
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdPhoneScreen
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdSizeSpec
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdTextLayout
import com.selvomex.cobblemon_smartphone.item.SmartphoneColor
import com.selvomex.cobblemon_smartphone.network.packet.RequestSpeciesListPacket
import com.selvomex.cobblemon_smartphone.network.packet.SpeciesListResponsePacket
import com.selvomex.cobblemon_smartphone.theme.SmartphoneTheme
import com.selvomex.cobblemon_smartphone.util.PokeInfoDataProvider

import net.minecraft.client.Minecraft
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.resources.language.I18n
import net.minecraft.network.chat.Component
import net.minecraft.world.item.ItemStack

/**
 * Pokedex-lite — lists the species the server sends with dex number,
 * type chips, and a 3D pokemon view render. Tapping a row opens
 * [PokeInfoDetailScreen].
 *
 * ## Interaction model
 *
 * - A search bar at the top filters the list live.
 * - Rows are added in batches of [PAGE_BATCH] as the scroll frame
 *   reaches its end.
 */
class PokeInfoScreen(
    color: SmartphoneColor,
    smartphoneStack: ItemStack? = null,
    scaleOverride: Float? = null,
) : HdPhoneScreen(
    color,
    smartphoneStack,
    Component.translatable("cobblemon_smartphone.screen.pokeinfo"),
    scaleOverride,
) {

    override val viewportMode: ViewportMode = ViewportMode.Large
    override val showBezelHdBadge = true

    /**
     * Filtered view of allSpecies that buildContent draws from. When the query is empty it is the
     * allSpecies list itself, not a filtered copy.
     */
    private var results: List<PokeInfoDataProvider.SpeciesInfo> = emptyList()
    private var allSpecies: List<PokeInfoDataProvider.SpeciesInfo> = emptyList()

    // Request id for the pending species list. Registered with the client state
    // before the request is sent, so the response can be matched to this screen.
    private var listRequestId: Long = -1L
    /**
     * Wall-clock start time in milliseconds, used only for the REQUEST_TIMEOUT_MS check in
     * receiveSpeciesList.
     */
    private var listRequestStartedAt: Long = 0L
    /**
     * Starts true so the first frames show the loading message. Once it turns false,
     * receiveSpeciesList returns at once and stops polling.
     */
    private var listLoading: Boolean = true
    /**
     * Translation key of the error to show instead of the list. It stays null on success and is
     * set by a rate-limited, server-error or timeout outcome.
     */
    private var listErrorKey: String? = null

    /**
     * How many filtered rows are built. Grows by [PAGE_BATCH] as the user
     * scrolls toward the bottom.
     */
    private var displayLimit: Int = PAGE_BATCH

    /** Shared per-screen float-animation state used by every visible pokemon view. */
    private val floatingState = FloatingState()

    override fun init() {
        super.init()
        listRequestId = PokeInfoClientState.nextRequestId()
        // Registration comes before the packet is sent, so the client state already knows this id
        // when the response arrives.
        PokeInfoClientState.beginListRequest(listRequestId)
        listRequestStartedAt = System.currentTimeMillis()
        listLoading = true
        listErrorKey = null
        RequestSpeciesListPacket(listRequestId).sendToServer()
    }

    override fun removed() {
        // Drops the pending id from the client state, so a response that arrives after the screen
        // closes is not kept for it.
        PokeInfoClientState.cancelListRequest(listRequestId)
        super.removed()
    }

    override fun render(guiGraphics: GuiGraphics, mouseX: Int, mouseY: Int, delta: Float) {
        // Polling happens before super.render, so any change to results or the loading flags is
        // already in place when this frame is drawn.
        receiveSpeciesList()
        super.render(guiGraphics, mouseX, mouseY, delta)
    }

    override fun buildContent(theme: SmartphoneTheme, b: HdBuilder) {
        // No count is shown while loading or after an error, because results is still empty then
        // and "0 Pokémon" would mislead.
        val subtitle = if (listLoading || listErrorKey != null) null else "${results.size} Pokémon"
        b.appHeader(
            title = Component.translatable("cobblemon_smartphone.screen.pokeinfo").string,
            subtitle = subtitle,
            icon = HdIconAtlas.Icon.SEARCH,
            accent = HdColorSpec.Token("primary"),
        )

        TrackerComponents.buildSearchBar(
            builder = b,
            inputId = SEARCH_INPUT_ID,
            placeholder = lang("search"),
            onChange = ::onSearchChanged,
        )

        b.scroll(
            id = SCROLL_ID,
            gap = 5f,
            padding = HdPadding.symmetric(8f, 4f),
            onNearBottom = {
                if (displayLimit < results.size) {
                    // Grows in PAGE_BATCH steps but never past the match count. For example, with
                    // 130 results the limit goes 60, 120, 130 and then stops.
                    displayLimit = (displayLimit + PAGE_BATCH).coerceAtMost(results.size)
                }
            },
        ) { l ->
            if (results.isEmpty()) {
                // An empty list means one of two things. While loading or after an error, the
                // loading text or error key is shown. After a successful load it means no matches,
                // shown as "0 / total", for example "0 / 1025".
                val msg = if (listLoading || listErrorKey != null) {
                    Component.translatable(listErrorKey ?: "cobblemon_smartphone.pokeinfo.loading_species").string
                } else {
                    "0 / ${allSpecies.size}"
                }
                TrackerComponents.buildEmptyState(l, msg)
            } else {
                // The clamp is needed because displayLimit is reset to PAGE_BATCH even when fewer
                // rows match. For example, 12 matches give 12 cards, not 60.
                val visibleCount = displayLimit.coerceAtMost(results.size)
                for (idx in 0 until visibleCount) {
                    buildSpeciesCard(l, results[idx])
                }
            }
        }
    }

    // ── Species row ─────────────────────────────────────────────────────


    private fun buildSpeciesCard(b: HdBuilder, species: PokeInfoDataProvider.SpeciesInfo) {
        val speciesIdentifier = resolveSpeciesIdentifier(species)
        // The dex number is zero-padded to three digits, so 25 becomes "#025" while 1025 stays
        // "#1025".
        val displayName = "#${"%03d".format(species.dexNumber)} ${localizedPokemonName(species)}"
        // listOfNotNull drops a missing secondary type, so a single-type species gets one chip.
        val typeChips = listOfNotNull(species.primaryType, species.secondaryType)

        b.row(
            gap = 8f,
            align = HdAlign.CENTER,
            padding = HdPadding.symmetric(8f, 5f),
            width = HdSizeSpec.Fill,
            background = HdBackground(
                color = HdColorSpec.Token("primary", 0.9f),
                radius = 8f,
                shadowOffsetY = 0.7f,
                borderColor = HdColorSpec.Token("primary_border"),
                shadowBlur = 4f,
                borderWidth = 1.5f,
                shadowColor = HdColorSpec.Fixed(0x28000000),
            ),
        ) { card ->
            hoverBackground = HdBackground(
                color = HdColorSpec.Token("primary_hover", 0.95f),
                radius = 8f,
                shadowOffsetY = 0.8f,
                borderColor = HdColorSpec.Token("gold"),
                shadowBlur = 5f,
                borderWidth = 1.5f,
                shadowColor = HdColorSpec.Fixed(0x32000000),
            )
            tooltip = Component.translatable("cobblemon_smartphone.tooltip.view_pokemon_details").string
            // Replaces this screen with the detail view, passing the same color and stack so the
            // phone keeps its look.
            onClick = {
                playClickSound()
                Minecraft.getInstance().setScreen(
                    PokeInfoDetailScreen(color, smartphoneStack, species.speciesId, species.dexNumber)
                )
            }

            card.column(gap = 3.5f, width = HdSizeSpec.Weight(1f)) { info ->
                info.text(
                    text = displayName,
                    size = 10.2f,
                    weight = HdTextLayout.Weight.BOLD,
                    color = HdColorSpec.Token("text_primary"),
                ) {
                    width = HdSizeSpec.Fill
                }
                info.row(gap = 4f, align = HdAlign.CENTER) { types ->
                    typeChips.forEach { type ->
                        types.row(
                            padding = HdPadding.symmetric(6f, 2f),
                            background = HdBackground(
                                color = HdColorSpec.Fixed(PokeInfoDetailScreen.typeColor(type)),
                                radius = 5f,
                                shadowOffsetY = 0.5f,
                                borderColor = HdColorSpec.Fixed(0x45FFFFFF),
                            ),
                        ) { chip ->
                            chip.text(
                                text = localizedTypeName(type),
                                size = 7.8f,
                                weight = HdTextLayout.Weight.BOLD,
                                color = HdColorSpec.Fixed(0xFFFFFFFF.toInt()),
                            )
                        }
                    }
                }
            }

            // Every card passes the same screen-level floatingState, so all visible views share
            // one float-animation state.
            card.pokemonView(
                speciesId = speciesIdentifier,
                size = 34f,
                floatingState = floatingState,
            )
        }
    }

    private fun resolveSpeciesIdentifier(species: PokeInfoDataProvider.SpeciesInfo): String {
        // Looks the species up by id first and by name second. When both lookups miss, the raw
        // speciesId string from the server is used.
        val resolvedSpecies =
            PokeInfoDataProvider.findSpecies(species.speciesId)
                ?: PokeInfoDataProvider.findSpecies(species.name)

        return resolvedSpecies?.resourceIdentifier?.toString() ?: species.speciesId
    }

    // ── Filtering ───────────────────────────────────────────────────────

    private fun onSearchChanged(query: String) {
        // Name and id fields match anywhere as lower-case substrings, but the dex number only
        // matches as a prefix. For example, "15" matches 15, 150 to 159 and 1500 onward, but not
        // 115.
        val q = query.trim().lowercase()
        results = if (q.isEmpty()) {
            allSpecies
        } else {
            allSpecies.filter { s ->
                localizedPokemonName(s).lowercase().contains(q) ||
                    s.name.lowercase().contains(q) ||
                    s.speciesId.lowercase().contains(q) ||
                    s.dexNumber.toString().startsWith(q)
            }
        }
        // Reset pagination — the filtered set starts from the top again.
        displayLimit = PAGE_BATCH
        // The scroll offset goes back to zero as well as the row limit, so a new filter never
        // opens partway down the list.
        stateStore.scroll(SCROLL_ID).offset = 0f
    }

    // ── Data reception ──────────────────────────────────────────────────

    /**
     * Consume an incoming [SpeciesListResponsePacket] if it matches this
     * screen's request id, or give up with an inline error after
     * [REQUEST_TIMEOUT_MS] so the user never waits on the loading message
     * forever.
     */
    private fun receiveSpeciesList() {
        // Once the list has loaded, failed or timed out, polling stops, and this screen sends no
        // second request.
        if (!listLoading) return

        // The response is consumed, so the client state hands it over only once for this id.
        val response = PokeInfoClientState.consumeListResponse(listRequestId)
        if (response != null) {
            listLoading = false
            when (response.status) {
                SpeciesListResponsePacket.Status.SUCCESS -> {
                    allSpecies = response.species
                    // Re-applies whatever the user typed while the list was loading, instead of
                    // showing the unfiltered list.
                    onSearchChanged(stateStore.getInputText(SEARCH_INPUT_ID))
                }
                SpeciesListResponsePacket.Status.RATE_LIMITED -> {
                    com.selvomex.cobblemon_smartphone.CobblemonSmartphone.LOGGER.warn(
                        "[PokeInfo] Species list request {} was rate-limited", listRequestId
                    )
                    listErrorKey = "cobblemon_smartphone.pokeinfo.error.rate_limited"
                }
                SpeciesListResponsePacket.Status.ERROR -> {
                    com.selvomex.cobblemon_smartphone.CobblemonSmartphone.LOGGER.warn(
                        "[PokeInfo] Species list request {} returned server ERROR", listRequestId
                    )
                    listErrorKey = "cobblemon_smartphone.pokeinfo.error.server"
                }
            }
            return
        }

        // The timeout is only checked when no response has arrived this frame, so a late but
        // present response still wins.
        val elapsed = System.currentTimeMillis() - listRequestStartedAt
        if (elapsed >= REQUEST_TIMEOUT_MS) {
            com.selvomex.cobblemon_smartphone.CobblemonSmartphone.LOGGER.warn(
                "[PokeInfo] Species list request {} timed out after {}ms", listRequestId, REQUEST_TIMEOUT_MS
            )
            listLoading = false
            listErrorKey = "cobblemon_smartphone.pokeinfo.error.timeout"
        }
    }

    private fun localizedPokemonName(species: PokeInfoDataProvider.SpeciesInfo): String {
        val resolved =
            PokeInfoDataProvider.findSpecies(species.speciesId)
                ?: PokeInfoDataProvider.findSpecies(species.name)

        // Uses the translated name when the species resolves locally; otherwise it falls back to
        // the name the server sent.
        return resolved?.translatedName?.string ?: species.name
    }

    private fun localizedTypeName(type: String): String {
        val key = "cobblemon.type.${type.lowercase()}"

        // The existence check keeps a missing translation from showing the raw key; the server's
        // type string is shown instead.
        return if (I18n.exists(key)) Component.translatable(key).string else type
    }

    // ── Helpers ─────────────────────────────────────────────────────────

    private fun lang(key: String): String =
        Component.translatable("cobblemon_smartphone.pokeinfo.$key").string

    /**
     * The two ids below key this screen's entries in stateStore: the search text read on load and
     * the scroll offset reset on search.
     */
    companion object {
        private const val SEARCH_INPUT_ID = "pokeinfo_search"
        private const val SCROLL_ID = "pokeinfo_list"

        /** How long to wait for the server species list before showing an error. */
        private const val REQUEST_TIMEOUT_MS = 10_000L

        /** Rows added per lazy-load step. */
        private const val PAGE_BATCH = 60
    }
}
