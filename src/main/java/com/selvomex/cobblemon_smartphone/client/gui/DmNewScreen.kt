/*
 * Shows a phone screen for browsing trainers, opening their profiles or starting a direct message
 * with one. init asks SocialProfileCache for the directory and sets up the search input. Each
 * buildContent call lists filteredCandidates, which uses the cached directory or, when that is
 * empty, a throttled list made from the client's online players, then applies the All/Online
 * toggle and the search text. The state shared across builds is the onlineOnly flag, the fallback
 * list with its timestamp, and scroll and input state in stateStore keyed by the companion ids.
 * Cards open SocialProfileScreen, the message button opens DmThreadScreen, and the back action and
 * bottom nav go to SocialScreen tabs.
 */
package com.selvomex.cobblemon_smartphone.client.gui

import com.selvomex.cobblemon_smartphone.client.social.FakePlayerFilter
import com.selvomex.cobblemon_smartphone.client.social.SocialProfileCache
import com.selvomex.cobblemon_smartphone.client.ui.hd.ButtonNode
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
import com.selvomex.cobblemon_smartphone.social.SocialTrainerSummary
import com.selvomex.cobblemon_smartphone.theme.SmartphoneTheme

import net.minecraft.client.Minecraft
import net.minecraft.network.chat.Component
import net.minecraft.world.item.ItemStack

class DmNewScreen(
    color: SmartphoneColor,
    smartphoneStack: ItemStack? = null
) : HdPhoneScreen(color, smartphoneStack, Component.literal("Trainers")) {

    /**
     * Set only by the two pills; when true, filteredCandidates keeps just summaries whose isOnline
     * is true.
     */
    private var onlineOnly = false
    /**
     * Millisecond time of the last fallback rebuild; 0 means the next call always rebuilds, since
     * now minus 0 is far above 500.
     */
    private var lastOnlineUpdate = 0L
    /**
     * The list handed back while calls stay within 500 ms of lastOnlineUpdate.
     */
    private var cachedOnline: List<SocialTrainerSummary> = emptyList()

    override val viewportMode: ViewportMode = ViewportMode.Large

    override fun init() {
        super.init()
        // Reset on every init so the first build after init rebuilds the fallback list instead of
        // reusing one made before.
        lastOnlineUpdate = 0L
        SocialProfileCache.requestDirectory()
        // Uses the same INPUT_SEARCH id that the text field and filteredCandidates read, so all
        // three refer to the same text.
        stateStore.input(INPUT_SEARCH)
    }

    /**
     * Back always lands on the feed tab of a new SocialScreen, whatever screen led here.
     */
    override fun onBackPressed() {
        Minecraft.getInstance().setScreen(
            SocialScreen(
                color = color,
                smartphoneStack = smartphoneStack,
                initialTab = SocialScreen.Tab.FEED
            )
        )
    }

    /**
     * Throttled to one rebuild per 500 ms: a call at t=1000 rebuilds, one at t=1300 returns
     * cachedOnline, and one at t=1600 rebuilds again. The timestamp is set before the player and
     * connection checks, so if either is missing the call returns an empty list, leaves
     * cachedOnline as it was, and calls in the next 500 ms get that older list.
     */
    private fun onlineFallbackCandidates(): List<SocialTrainerSummary> {
        val now = System.currentTimeMillis()
        if (now - lastOnlineUpdate < 500) return cachedOnline
        lastOnlineUpdate = now
        val minecraft = Minecraft.getInstance()
        val selfId = minecraft.player?.uuid ?: return emptyList()
        val selfName = minecraft.player?.gameProfile?.name
        val connection = minecraft.connection ?: return emptyList()
        val allOnline = connection.onlinePlayers
        // When fake players show up in the tab list, the full list is used instead of the listed one
        val hasTabFakePlayers = allOnline.any(FakePlayerFilter::isFakePlayer)
        // Either way, fake players are removed again by the filterNot below.
        val listedOnline = if (hasTabFakePlayers) {
            allOnline
        } else {
            connection.listedOnlinePlayers
        }
        // Drops the local player by uuid and by case-insensitive name, drops fake players, keeps
        // the first entry per profile id, and sorts by lowercase name. For example, "bob", "Alice"
        // and a second "Bob" with bob's id give Alice, bob. Every result is marked online.
        return listedOnline
            .asSequence()
            .filter { it.profile.id != selfId }
            .filter { selfName == null || !it.profile.name.equals(selfName, ignoreCase = true) }
            .filterNot(FakePlayerFilter::isFakePlayer)
            .distinctBy { it.profile.id }
            .sortedBy { it.profile.name.lowercase() }
            .map {
                SocialTrainerSummary(
                    uuid = it.profile.id,
                    name = it.profile.name,
                    isOnline = true
                )
            }
            .toList().also { cachedOnline = it }
    }

    /**
     * The directory takes priority whenever it is non-empty; the fallback is used only when it is
     * empty. The online filter runs after, so fallback entries, which are all online, always pass
     * it.
     */
    private fun filteredCandidates(): List<SocialTrainerSummary> {
        val all = SocialProfileCache.getDirectory()
            .ifEmpty { onlineFallbackCandidates() }
            .let { list ->
                if (onlineOnly) list.filter { it.isOnline } else list
            }
        // Trimmed, so a query of only spaces counts as empty and returns the list unfiltered.
        val searchQuery = stateStore.getInputText(INPUT_SEARCH).trim()
        if (searchQuery.isEmpty()) return all
        // A match on displayName, name or status, ignoring case, keeps the entry; " ash " matches
        // the name "Ashley" or the status "Cashing out".
        return all.filter {
            it.displayName.contains(searchQuery, ignoreCase = true) ||
                it.name.contains(searchQuery, ignoreCase = true) ||
                it.status.contains(searchQuery, ignoreCase = true)
        }
    }

    override fun buildContent(theme: SmartphoneTheme, builder: HdBuilder) {
        builder.appHeader(
            title = SocialComponents.lang("explore_trainers"),
            icon = HdIconAtlas.Icon.SEARCH,
            accent = HdColorSpec.Token("primary")
        )

        builder.column(gap = 4f, padding = HdPadding.symmetric(7f, 4f), width = HdSizeSpec.Fill) {
            it.row(gap = 5f, align = HdAlign.CENTER, width = HdSizeSpec.Fill) {
                // Both pills also reset the list scroll to 0, so a filter change always starts at
                // the top.
                it.pill(
                    label = SocialComponents.lang("directory_all"),
                    icon = HdIconAtlas.Icon.USERS,
                    active = !onlineOnly,
                    onClick = {
                        playClickSound()
                        onlineOnly = false
                        stateStore.scroll(SCROLL_LIST).offset = 0f
                    }
                )
                it.pill(
                    label = SocialComponents.lang("online"),
                    icon = HdIconAtlas.Icon.GLOBE,
                    active = onlineOnly,
                    onClick = {
                        playClickSound()
                        onlineOnly = true
                        stateStore.scroll(SCROLL_LIST).offset = 0f
                    }
                )
            }

            // maxLength 32 caps the query that filteredCandidates matches against.
            it.textInput(
                inputId = INPUT_SEARCH,
                placeholder = SocialComponents.lang("search_trainers"),
                maxLength = 32
            ) {
                width = HdSizeSpec.Fill
                fontSizeDp = 9.4f
                padding = HdPadding.symmetric(9f, 5.5f)
            }
        }

        // Computed once per build; this is where the 500 ms throttle limits how often the player
        // list is rescanned.
        val visibleCandidates = filteredCandidates()
        builder.scroll(
            id = SCROLL_LIST,
            gap = 6f,
            padding = HdPadding.symmetric(7f, 2f)
        ) {
            if (visibleCandidates.isEmpty()) {
                val isLoading = SocialProfileCache.isDirectoryLoading()
                // Loading wins over the other messages: with Online selected and the directory
                // still loading, "loading" shows, not "nobody online".
                val emptyText = when {
                    isLoading -> SocialComponents.lang("loading")
                    onlineOnly -> SocialComponents.lang("nobody_online")
                    else -> SocialComponents.lang("no_trainers_found")
                }
                it.column(
                    gap = 10f,
                    align = HdAlign.CENTER,
                    mainAlign = HdAlign.CENTER,
                    padding = HdPadding.symmetric(vertical = 60f),
                    width = HdSizeSpec.Fill
                ) {
                    it.column(
                        padding = HdPadding.all(10f),
                        background = HdBackground(
                            color = HdColorSpec.Fixed(0x22FFFFFF),
                            radius = 20f
                        )
                    ) {
                        it.icon(
                            icon = HdIconAtlas.Icon.USER,
                            size = 20f,
                            color = HdColorSpec.Token("text_primary")
                        )
                    }
                    it.text(
                        text = emptyText,
                        size = 10f,
                        weight = HdTextLayout.Weight.MEDIUM,
                        color = HdColorSpec.Token("text_primary"),
                        align = HdAlign.CENTER
                    )
                }
            } else {
                // The card's returnScreen lambda builds a new DmNewScreen, so coming back from a
                // profile goes through init again with onlineOnly false.
                visibleCandidates.forEach { trainer ->
                    it.card(
                        hoverHighlight = true,
                        padding = HdPadding.symmetric(9f, 7f),
                        onClick = {
                            playClickSound()
                            Minecraft.getInstance().setScreen(
                                SocialProfileScreen(
                                    color = color,
                                    smartphoneStack = smartphoneStack,
                                    targetUuid = trainer.uuid,
                                    fallbackName = trainer.name,
                                    returnScreen = { DmNewScreen(color, smartphoneStack) }
                                )
                            )
                        }
                    ) {
                        // Hovering anywhere on the card shows the view-profile hint; the message
                        // button below sets its own tooltip.
                        tooltip = Component.translatable("cobblemon_smartphone.tooltip.social_view_profile").string
                        it.row(gap = 8f, align = HdAlign.CENTER, width = HdSizeSpec.Fill) {
                            it.avatar(
                                uuid = trainer.uuid,
                                name = trainer.name,
                                skinUrl = trainer.skinUrl,
                                size = 26f
                            )
                            it.column(gap = 1f, width = HdSizeSpec.Weight(1f)) {
                                it.row(gap = 4f, align = HdAlign.CENTER) {
                                    it.text(
                                        text = trainer.effectiveDisplayName,
                                        size = 10f,
                                        weight = HdTextLayout.Weight.BOLD,
                                        color = HdColorSpec.Token("text_dark")
                                    )
                                    // The @name handle is added only when a custom display name
                                    // hides the account name.
                                    if (trainer.hasCustomDisplayName) {
                                        it.text(
                                            text = "@${trainer.name}",
                                            size = 7.6f,
                                            color = HdColorSpec.Token("text_dark_muted")
                                        )
                                    }
                                    // The gold star marks a mutual follow.
                                    if (trainer.isMutualFollow) {
                                        it.icon(
                                            icon = HdIconAtlas.Icon.STAR_FILLED,
                                            size = 9f,
                                            color = HdColorSpec.Token("content_gold")
                                        )
                                    }
                                }
                                // A blank status falls back to the online or offline label, so the
                                // second line is never left empty.
                                it.text(
                                    text = trainer.status.ifBlank {
                                        if (trainer.isOnline) SocialComponents.lang("online") else SocialComponents.lang("offline")
                                    },
                                    size = 7.8f,
                                    color = HdColorSpec.Token("text_dark_muted")
                                )
                            }
                            // A 7 by 7 box with radius 3.5, half its size, draws a round dot: the
                            // success token when online, a fixed gray otherwise.
                            it.column(
                                width = HdSizeSpec.Fixed(7f),
                                height = HdSizeSpec.Fixed(7f),
                                background = HdBackground(
                                    color = if (trainer.isOnline) HdColorSpec.Token("success") else HdColorSpec.Fixed(0xFF94A3B8.toInt()),
                                    radius = 3.5f
                                )
                            ) {}
                            // The thread gets effectiveDisplayName as otherName, the same name
                            // shown in bold on the card.
                            it.button(
                                icon = HdIconAtlas.Icon.MESSAGE,
                                variant = ButtonNode.Variant.SURFACE,
                                radius = 7f
                            ) {
                                iconSizeDp = 10.5f
                                padding = HdPadding.all(4.5f)
                                tooltip = Component.translatable("cobblemon_smartphone.tooltip.social_open_conversation").string
                                onClick = {
                                    playClickSound()
                                    Minecraft.getInstance().setScreen(
                                        DmThreadScreen(
                                            color = color,
                                            smartphoneStack = smartphoneStack,
                                            otherUuid = trainer.uuid,
                                            otherName = trainer.effectiveDisplayName
                                        )
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }

        // "discover" marks this screen as active, so choosing it again only scrolls the list to
        // the top; any id not listed in the when does nothing beyond the click sound.
        SocialComponents.buildBottomNav(builder, activeId = "discover") { destination ->
            playClickSound()
            when (destination) {
                "feed" -> Minecraft.getInstance().setScreen(
                    SocialScreen(
                        color = color,
                        smartphoneStack = smartphoneStack,
                        initialTab = SocialScreen.Tab.FEED
                    )
                )
                "dms" -> Minecraft.getInstance().setScreen(
                    SocialScreen(
                        color = color,
                        smartphoneStack = smartphoneStack,
                        initialTab = SocialScreen.Tab.DMS
                    )
                )
                "alerts" -> Minecraft.getInstance().setScreen(
                    SocialScreen(
                        color = color,
                        smartphoneStack = smartphoneStack,
                        initialTab = SocialScreen.Tab.NOTIFICATIONS
                    )
                )
                "discover" -> {
                    stateStore.scroll(SCROLL_LIST).offset = 0f
                }
            }
        }
    }

    /**
     * These strings connect builder nodes with stateStore lookups; renaming one use without the
     * others breaks that link.
     */
    private companion object {
        const val SCROLL_LIST = "dm_new_scroll"
        const val INPUT_SEARCH = "trainer_search"
    }
}
