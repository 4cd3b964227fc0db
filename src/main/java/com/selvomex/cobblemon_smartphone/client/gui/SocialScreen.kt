/*
 * Renders the smartphone social app as a phone screen with three tabs: the post feed,
 * direct-message threads and notifications. The content is rebuilt from client-side caches each
 * time buildContent runs. init primes those caches. buildContent then lays out a header, a scroll
 * area whose id includes the current tab, and a bottom nav. The two vars, tab and notifSubTab,
 * hold the view state, and click handlers either change them, change a cache, send a packet to the
 * server or open another screen. Screens that lead back here, such as profiles, get a factory that
 * builds a fresh SocialScreen on a chosen tab.
 */
package com.selvomex.cobblemon_smartphone.client.gui

import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.selvomex.cobblemon_smartphone.client.social.SocialDmCache
import com.selvomex.cobblemon_smartphone.client.social.SocialFeedCache
import com.selvomex.cobblemon_smartphone.client.social.SocialMute
import com.selvomex.cobblemon_smartphone.client.social.SocialNotificationCache
import com.selvomex.cobblemon_smartphone.client.social.SocialPhotoClient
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
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdUiStyle
import com.selvomex.cobblemon_smartphone.item.SmartphoneColor
import com.selvomex.cobblemon_smartphone.social.SocialNotificationType
import com.selvomex.cobblemon_smartphone.theme.SmartphoneTheme

import net.minecraft.client.Minecraft
import net.minecraft.network.chat.Component
import net.minecraft.world.item.ItemStack

/**
 * Social app screen with feed, direct message and notification tabs.
 */
class SocialScreen(
    color: SmartphoneColor,
    smartphoneStack: ItemStack? = null,
    startOnDms: Boolean = false,
    initialTab: Tab = if (startOnDms) Tab.DMS else Tab.FEED,
    scaleOverride: Float? = null,
    styleOverride: HdUiStyle? = null,
    initialNotifSubTab: NotificationSubTab = NotificationSubTab.ALERTS
) : HdPhoneScreen(
    color = color,
    smartphoneStack = smartphoneStack,
    title = Component.literal("Social"),
    scaleOverride = scaleOverride,
    styleOverride = styleOverride
) {

    /**
     * Tab picks which builder fills the scroll area, which bottom-nav id is highlighted and what
     * the header row shows. Its name is also embedded in the scroll id, which is why the reset
     * handlers address "social_main_scroll_FEED" and "social_main_scroll_NOTIFICATIONS" by literal
     * name.
     */
    enum class Tab { FEED, DMS, NOTIFICATIONS }
    /**
     * Only read on the NOTIFICATIONS tab: ALERTS lists notifications and SETTINGS shows the mute
     * toggles. Both sub-tabs share the single NOTIFICATIONS scroll id.
     */
    enum class NotificationSubTab { ALERTS, SETTINGS }

    /**
     * Assigned after construction only by switchTab, so every tab change also passes through its
     * refresh logic.
     */
    private var tab: Tab = initialTab
    /**
     * switchTab never resets this, so leaving the notifications tab and coming back keeps
     * whichever sub-tab was last chosen.
     */
    private var notifSubTab: NotificationSubTab = initialNotifSubTab
    /**
     * One FloatingState instance is handed to every post card built in the feed, rather than a new
     * one per card.
     */
    private val posableState = FloatingState()

    override val viewportMode: HdPhoneScreen.ViewportMode = HdPhoneScreen.ViewportMode.Large
    override val showBezelHdBadge: Boolean = true

    /**
     * The feed is refreshed only when its cache is empty, so reopening the screen keeps posts that
     * were already loaded. DM threads are refreshed only when the screen opens on the DMS tab.
     * Notifications are refreshed on every init, whatever the tab.
     */
    override fun init() {
        super.init()
        if (SocialFeedCache.isEmpty()) SocialFeedCache.refresh()
        if (tab == Tab.DMS) SocialDmCache.refreshThreads()
        SocialNotificationCache.refresh()
    }

    /**
     * Builds in a fixed order: header first, then the scrolling body, then the bottom nav. Each
     * call reads tab, so a tab switch made in a click handler shows up the next time this method
     * runs.
     */
    override fun buildContent(theme: SmartphoneTheme, builder: HdBuilder) {
        buildHeader(builder)
        // The id changes with the tab, for example "social_main_scroll_DMS", so each tab's scroll
        // position is stored under its own key.
        builder.scroll(
            id = "social_main_scroll_$tab",
            gap = 8f,
            padding = HdPadding.symmetric(7f, 6f),
            onNearBottom = {
                when (tab) {
                    // Paging is driven by the scroll reaching near its bottom, and each tab pages
                    // only its own cache.
                    Tab.FEED -> SocialFeedCache.loadMore()
                    Tab.DMS -> SocialDmCache.loadMoreThreads()
                    // Notifications have no paging here; the list shown is whatever the cache's
                    // refresh produced.
                    Tab.NOTIFICATIONS -> {}
                }
            }
        ) { scrollBuilder ->
            when (tab) {
                Tab.FEED -> buildFeedContent(scrollBuilder, theme)
                Tab.DMS -> buildDmThreadsContent(scrollBuilder)
                Tab.NOTIFICATIONS -> buildNotificationsContent(scrollBuilder)
            }
        }
        // NOTIFICATIONS maps to the nav id "alerts", not "notifications", and the onSelect handler
        // below must use the same strings.
        val activeNavId = when (tab) {
            Tab.FEED -> "feed"
            Tab.DMS -> "dms"
            Tab.NOTIFICATIONS -> "alerts"
        }
        // "discover" is not a tab: it opens DmNewScreen and leaves tab unchanged. An id matching
        // none of the branches only plays the click sound. switchTab ignores a tap on the tab that
        // is already active, apart from the sound.
        SocialComponents.buildBottomNav(builder, activeId = activeNavId, onSelect = { newId ->
            playClickSound()
            when (newId) {
                "feed" -> switchTab(Tab.FEED)
                "discover" -> Minecraft.getInstance().setScreen(DmNewScreen(color, smartphoneStack))
                "dms" -> switchTab(Tab.DMS)
                "alerts" -> switchTab(Tab.NOTIFICATIONS)
            }
        })
    }

    /**
     * Lays out one rounded header row. The leading part depends on the tab: filter pills for FEED,
     * sub-tab pills for NOTIFICATIONS, and a title with a summary for DMS. A profile avatar button
     * follows, but only while a client player exists. A plus button comes last on every tab except
     * NOTIFICATIONS.
     */
    private fun buildHeader(builder: HdBuilder) {
        builder.column(padding = HdPadding.only(6f, 7f, 2f, 7f), width = HdSizeSpec.Fill) { wrap ->
            wrap.row(
                gap = 5f,
                align = HdAlign.CENTER,
                padding = HdPadding.symmetric(7f, 5.5f),
                width = HdSizeSpec.Fill,
                background = HdBackground(
                    color = HdColorSpec.Token("surface"),
                    radius = 12f,
                    borderWidth = 0.85f,
                    borderColor = HdColorSpec.Token("primary_border"),
                    shadowBlur = 6f,
                    shadowOffsetY = 2f,
                    shadowColor = HdColorSpec.Fixed(0x28000000)
                )
            ) { hb ->
                if (tab == Tab.FEED) {
                    // Read once per build, and both pills derive their active flag from it, so
                    // exactly one of Global and Following is highlighted.
                    val isFollowing = SocialFeedCache.followingOnly
                    // Changing the filter also sets the FEED scroll offset to 0, so the newly
                    // filtered list starts at the top rather than at the old position.
                    hb.pill(
                        label = SocialComponents.lang("feed_global"),
                        icon = HdIconAtlas.Icon.GLOBE,
                        active = !isFollowing,
                        onClick = {
                            playClickSound()
                            SocialFeedCache.setFilter(false)
                            stateStore.scroll("social_main_scroll_FEED").offset = 0f
                        }
                    ) {
                        // The tooltip is resolved to a plain string through the translation key at
                        // build time.
                        tooltip = net.minecraft.network.chat.Component.translatable("cobblemon_smartphone.tooltip.social_feed_global").string
                    }
                    hb.pill(
                        label = SocialComponents.lang("feed_following"),
                        icon = HdIconAtlas.Icon.USERS,
                        active = isFollowing,
                        onClick = {
                            playClickSound()
                            SocialFeedCache.setFilter(true)
                            stateStore.scroll("social_main_scroll_FEED").offset = 0f
                        }
                    ) {
                        tooltip = net.minecraft.network.chat.Component.translatable("cobblemon_smartphone.tooltip.social_feed_following").string
                    }
                    // The chip appears only while the feed cache holds a hashtag filter. Clicking
                    // it clears the filter and scrolls the feed back to the top, matching how a
                    // hashtag is set from a post card.
                    SocialFeedCache.hashtag?.let { tag ->
                        hb.button(
                            label = "#$tag ×",
                            variant = ButtonNode.Variant.PRIMARY,
                            fontSizeDp = 8.2f,
                            radius = 10f,
                        ) {
                            padding = HdPadding.symmetric(7f, 3.5f)
                            tooltip = net.minecraft.network.chat.Component.translatable("cobblemon_smartphone.tooltip.social_clear_hashtag").string
                            onClick = {
                                playClickSound()
                                SocialFeedCache.clearHashtag()
                                stateStore.scroll("social_main_scroll_FEED").offset = 0f
                            }
                        }
                    }
                    // The weighted spacer takes the leftover width, pushing the profile and plus
                    // buttons to the right edge.
                    hb.spacer(weight = 1f)
                } else if (tab == Tab.NOTIFICATIONS) {
                    // Switching sub-tabs resets the shared NOTIFICATIONS scroll offset to 0.
                    // Without this reset, the settings view would open at the alert list's scroll
                    // position, and the reverse.
                    hb.pill(
                        label = SocialComponents.lang("tab_notifications"),
                        icon = HdIconAtlas.Icon.BELL,
                        active = notifSubTab == NotificationSubTab.ALERTS,
                        onClick = {
                            playClickSound()
                            notifSubTab = NotificationSubTab.ALERTS
                            stateStore.scroll("social_main_scroll_NOTIFICATIONS").offset = 0f
                        }
                    )
                    hb.pill(
                        label = SocialComponents.lang("notif_settings_tab"),
                        icon = HdIconAtlas.Icon.SETTINGS,
                        active = notifSubTab == NotificationSubTab.SETTINGS,
                        onClick = {
                            playClickSound()
                            notifSubTab = NotificationSubTab.SETTINGS
                            stateStore.scroll("social_main_scroll_NOTIFICATIONS").offset = 0f
                        }
                    )
                    hb.spacer(weight = 1f)
                } else {
                    // The subtitle shows the unread count when it is positive and the thread count
                    // otherwise. For example, 3 unread gives "3 " followed by the localized
                    // new_alerts text, while 0 unread with 5 loaded threads gives "5 threads".
                    val unread = SocialDmCache.unreadTotal
                    val subtitle = if (unread > 0) "$unread ${SocialComponents.lang("new_alerts")}" else "${SocialDmCache.threads().size} threads"
                    hb.stack(
                        width = HdSizeSpec.Fixed(22f),
                        height = HdSizeSpec.Fixed(22f),
                        hAlign = HdAlign.CENTER,
                        vAlign = HdAlign.CENTER
                    ) { icBox ->
                        background = HdBackground(color = HdColorSpec.Token("primary", 0.16f), radius = 11f)
                        // The icon is centred in a fixed 22x22 circle (radius 11) tinted with
                        // primary at 16% alpha.
                        icBox.icon(HdIconAtlas.Icon.MESSAGE, size = 12f, color = HdColorSpec.Token("primary"))
                    }
                    // The weighted column fills the remaining width, so in the DMS branch it
                    // stands in for the spacer the other branches add.
                    hb.column(gap = 0.5f, width = HdSizeSpec.Weight(1f)) { text ->
                        text.text(SocialComponents.lang("tab_dms"), size = 10.4f, weight = HdTextLayout.Weight.BOLD, color = HdColorSpec.Token("text_dark"))
                        text.text(subtitle, size = 7.4f, color = HdColorSpec.Token("text_dark_muted"))
                    }
                }

                // The avatar button is skipped when mc.player is null. Its back-factory reads tab
                // only when the factory runs, and it rebuilds the screen with the default ALERTS
                // sub-tab and no scale or style override.
                val mc = Minecraft.getInstance()
                val player = mc.player
                if (player != null) {
                    hb.row(
                        padding = HdPadding.all(1.5f),
                        background = HdBackground(
                            color = HdColorSpec.Token("surface_alt"),
                            radius = 10f,
                            borderWidth = 0.8f,
                            borderColor = HdColorSpec.Token("primary_border")
                        )
                    ) { pb ->
                        onClick = {
                            playClickSound()
                            Minecraft.getInstance().setScreen(
                                SocialProfileScreen(
                                    color, smartphoneStack, player.uuid, player.gameProfile.name
                                ) { SocialScreen(color, smartphoneStack, initialTab = tab) }
                            )
                        }
                        tooltip = net.minecraft.network.chat.Component.translatable("cobblemon_smartphone.tooltip.social_my_profile").string
                        pb.avatar(player.uuid, player.gameProfile.name, size = 18f)
                    }
                }

                // Create button: post for Feed, new message for DMs, hidden for Notifications
                if (tab != Tab.NOTIFICATIONS) {
                    // Only shown on FEED and DMS. Both the tooltip and the click target check tab
                    // again: FEED opens SocialComposeScreen and DMS opens DmNewScreen.
                    hb.button(
                        icon = HdIconAtlas.Icon.PLUS,
                        variant = ButtonNode.Variant.PRIMARY,
                        radius = 9f,
                    ) {
                        padding = HdPadding.all(4.5f)
                        iconSizeDp = 11f
                        tooltip = net.minecraft.network.chat.Component.translatable(
                            if (tab == Tab.FEED) "cobblemon_smartphone.tooltip.social_new_post" else "cobblemon_smartphone.tooltip.social_new_message"
                        ).string
                        onClick = {
                            playClickSound()
                            val nextScreen = if (tab == Tab.FEED) SocialComposeScreen(color, smartphoneStack) else DmNewScreen(color, smartphoneStack)
                            Minecraft.getInstance().setScreen(nextScreen)
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns early for the current tab, so tapping the active nav item does not start a second
     * refresh. Entering DMS refreshes the threads and entering NOTIFICATIONS refreshes the
     * notifications, while FEED relies on what is already cached. The scroll position is not reset
     * here, because each tab keeps its own scroll id.
     */
    private fun switchTab(next: Tab) {
        if (tab == next) return
        tab = next
        if (tab == Tab.DMS) SocialDmCache.refreshThreads()
        if (tab == Tab.NOTIFICATIONS) {
            SocialNotificationCache.refresh()
        }
    }

    /**
     * Renders one card per cached post, or an empty state. Every callback captures the post of its
     * own loop pass. Hashtag clicks set the filter and reset the feed scroll. Votes send the
     * option index. Photo loads go through SocialPhotoClient. A report is sent with a fixed reason
     * and confirmed to the player in chat.
     */
    private fun buildFeedContent(sb: HdBuilder, theme: SmartphoneTheme) {
        val posts = SocialFeedCache.posts()
        if (posts.isEmpty()) {
            // The checks run in order, so loading wins. For example, an empty list while loading
            // under the Following filter shows "loading", not the empty-following hint.
            val msg = when {
                SocialFeedCache.loading -> SocialComponents.lang("loading")
                SocialFeedCache.followingOnly -> SocialComponents.lang("empty_following")
                else -> SocialComponents.lang("empty")
            }
            sb.buildEmptyState(HdIconAtlas.Icon.FEED, msg)
            return
        }
        // Posts are drawn in the order the cache returns them.
        for (post in posts) {
            SocialComponents.buildPostCard(
                builder = sb,
                post = post,
                colors = theme.colors,
                floatingState = posableState,
                onOpenPost = {
                    playClickSound()
                    Minecraft.getInstance().setScreen(
                        SocialPostDetailScreen(color, smartphoneStack, post)
                    )
                },
                onAuthorClick = {
                    playClickSound()
                    Minecraft.getInstance().setScreen(
                        SocialProfileScreen(
                            color = color,
                            smartphoneStack = smartphoneStack,
                            targetUuid = post.authorUuid,
                            fallbackName = post.authorName
                        ) { SocialScreen(color, smartphoneStack, initialTab = tab) }
                    )
                },
                onLikeClick = {
                    playClickSound()
                    val newState = SocialFeedCache.toggleLikeLocally(post.id)
                    if (newState != null) {
                        // The like is applied to the cache first, and the packet is sent only when
                        // toggleLikeLocally returns a non-null state. The packet carries that
                        // resulting state rather than a toggle request.
                        com.selvomex.cobblemon_smartphone.network.packet.LikePostPacket(post.id, newState).sendToServer()
                    }
                },
                onCommentClick = {
                    playClickSound()
                    Minecraft.getInstance().setScreen(
                        SocialPostDetailScreen(color, smartphoneStack, post)
                    )
                },
                onDeleteClick = {
                    if (SocialComponents.canDeletePost(post)) {
                        // When canDeletePost is false the click does nothing, not even the sound.
                        // No local removal is done here; only the packet is sent.
                        playClickSound()
                        com.selvomex.cobblemon_smartphone.network.packet.DeletePostPacket(post.id).sendToServer()
                    }
                },
                onReportClick = {
                    playClickSound()
                    com.selvomex.cobblemon_smartphone.network.packet.ReportContentPacket(
                        targetType = com.selvomex.cobblemon_smartphone.social.ReportTargetType.POST,
                        targetId = post.id,
                        reason = "Inappropriate content"
                    ).sendToServer()
                    Minecraft.getInstance().player?.displayClientMessage(
                        net.minecraft.network.chat.Component.translatable("message.nbp.social.report_sent"), false
                    )
                },
                onHashtagClick = { tag ->
                    playClickSound()
                    SocialFeedCache.setHashtag(tag)
                    stateStore.scroll("social_main_scroll_FEED").offset = 0f
                },
                onVotePoll = { index ->
                    playClickSound()
                    com.selvomex.cobblemon_smartphone.network.packet.VotePollPacket(post.id, index).sendToServer()
                },
                onLoadPhoto = { photoId ->
                    playClickSound()
                    SocialPhotoClient.request(photoId)
                },
            )
        }
    }

    /**
     * Renders one clickable card per cached thread, or an empty state that says whether threads
     * are still loading.
     */
    private fun buildDmThreadsContent(sb: HdBuilder) {
        val threads = SocialDmCache.threads()
        if (threads.isEmpty()) {
            val msg = if (SocialDmCache.loading) {
                SocialComponents.lang("loading")
            } else {
                SocialComponents.lang("no_threads")
            }
            sb.buildEmptyState(HdIconAtlas.Icon.MESSAGE, msg)
            return
        }
        for (thread in threads) {
            // The whole card is the click target. It opens the conversation using otherUuid and
            // the display name from effectiveOtherName.
            sb.card(padding = HdPadding.symmetric(9f, 8f), hoverHighlight = true, onClick = {
                playClickSound()
                Minecraft.getInstance().setScreen(
                    DmThreadScreen(color, smartphoneStack, thread.otherUuid, thread.effectiveOtherName)
                )
            }) { cb ->
                tooltip = net.minecraft.network.chat.Component.translatable("cobblemon_smartphone.tooltip.social_open_conversation").string
                // The layout is the avatar, then a weighted text column, then either an unread
                // badge or a muted message icon, so the badge always sits at the right edge.
                cb.row(gap = 9f, align = HdAlign.CENTER, width = HdSizeSpec.Fill) { rb ->
                    rb.avatar(thread.otherUuid, thread.otherName, skinUrl = thread.skinUrl, size = 28f)
                    rb.column(gap = 2f, width = HdSizeSpec.Weight(1f)) { ib ->
                        ib.row(gap = 4f, align = HdAlign.CENTER) { nameBox ->
                            nameBox.text(thread.effectiveOtherName, size = 10.4f, weight = HdTextLayout.Weight.BOLD, color = HdColorSpec.Token("text_dark"))
                            // The raw @otherName is added only when the thread has a custom
                            // display name, so the same name never appears twice.
                            if (thread.hasCustomOtherDisplayName) {
                                nameBox.text("@${thread.otherName}", size = 7.8f, color = HdColorSpec.Token("text_dark_muted"))
                            }
                        }
                        // The preview text is given full width inside the weighted column, so long
                        // previews are laid out within the card rather than pushing the badge off
                        // the row.
                        ib.text(
                            text = thread.preview,
                            size = 9f,
                            color = HdColorSpec.Token("text_dark_muted"),
                        ) { width = HdSizeSpec.Fill }
                    }
                    // A count of 0 or less shows the muted icon instead of a red badge.
                    if (thread.unreadCount > 0) {
                        rb.column(padding = HdPadding.symmetric(6f, 2.5f), background = HdBackground(color = HdColorSpec.Token("danger"), radius = 8f)) { bb ->
                            bb.text(
                                thread.unreadCount.toString(),
                                size = 8.4f,
                                weight = HdTextLayout.Weight.BOLD,
                                color = HdColorSpec.Token("text_primary"),
                            )
                        }
                    } else {
                        rb.icon(HdIconAtlas.Icon.MESSAGE, size = 13f, color = HdColorSpec.Token("text_dark_muted"))
                    }
                }
            }
        }
    }

    /**
     * Shows either the settings sub-tab or the alert list. The settings check comes first, so the
     * empty or loading state of the list never hides the settings.
     */
    private fun buildNotificationsContent(sb: HdBuilder) {
        if (notifSubTab == NotificationSubTab.SETTINGS) {
            buildNotificationSettings(sb)
            return
        }
        val notifications = SocialNotificationCache.notifications()
        if (notifications.isEmpty()) {
            val msg = if (SocialNotificationCache.loading) {
                SocialComponents.lang("loading")
            } else {
                SocialComponents.lang("no_notifications")
            }
            sb.buildEmptyState(HdIconAtlas.Icon.BELL, msg)
            return
        }

        // The mark-all-read button is right-aligned by END alignment on a full-width row, and it
        // is present only while unreadCount is above 0.
        if (SocialNotificationCache.unreadCount > 0) {
            sb.row(mainAlign = HdAlign.END, width = HdSizeSpec.Fill) { rb ->
                rb.button(
                    label = SocialComponents.lang("mark_all_read"),
                    variant = ButtonNode.Variant.SURFACE,
                    fontSizeDp = 8.4f,
                    radius = 10f,
                ) {
                    padding = HdPadding.symmetric(9f, 4f)
                    onClick = {
                        playClickSound()
                        SocialNotificationCache.markAllRead()
                    }
                }
            }
        }

        // A card click always marks that notification read before navigating. FOLLOW opens the
        // actor's profile, and the other types try to open the referenced post.
        for (notif in notifications) {
            sb.card(padding = HdPadding.symmetric(9f, 8f), hoverHighlight = true, onClick = {
                playClickSound()
                SocialNotificationCache.markRead(notif.id)
                when (notif.type) {
                    SocialNotificationType.FOLLOW -> {
                        Minecraft.getInstance().setScreen(
                            SocialProfileScreen(
                                color = color,
                                smartphoneStack = smartphoneStack,
                                targetUuid = notif.actorUuid,
                                fallbackName = notif.actorName
                            ) { SocialScreen(color, smartphoneStack, initialTab = Tab.NOTIFICATIONS) }
                        )
                    }
                    SocialNotificationType.LIKE,
                    SocialNotificationType.COMMENT,
                    SocialNotificationType.MENTION -> {
                        // The post is searched for only among posts already in the feed cache. If
                        // it is not loaded, for example because it was never paged in or is
                        // filtered out, the click opens the actor's profile instead. Both profile
                        // paths come back to the NOTIFICATIONS tab.
                        val post = SocialFeedCache.posts().find { it.id == notif.referenceId }
                        if (post != null) {
                            Minecraft.getInstance().setScreen(
                                SocialPostDetailScreen(color, smartphoneStack, post)
                            )
                        } else {
                            Minecraft.getInstance().setScreen(
                                SocialProfileScreen(
                                    color = color,
                                    smartphoneStack = smartphoneStack,
                                    targetUuid = notif.actorUuid,
                                    fallbackName = notif.actorName
                                ) { SocialScreen(color, smartphoneStack, initialTab = Tab.NOTIFICATIONS) }
                            )
                        }
                    }
                }
            }) { cb ->
                tooltip = net.minecraft.network.chat.Component.translatable(
                    if (notif.type == SocialNotificationType.FOLLOW)
                        "cobblemon_smartphone.tooltip.social_view_profile" else "cobblemon_smartphone.tooltip.social_view_post"
                ).string
                // The row holds an optional unread bar, the avatar with a type badge, and a
                // weighted text column.
                cb.row(gap = 8f, align = HdAlign.CENTER, width = HdSizeSpec.Fill) { rb ->
                    // Unread indicator bar
                    if (!notif.read) {
                        // A 3x26 primary-coloured bar drawn only for unread notifications. Read
                        // rows have no bar, so their avatar starts further left.
                        rb.column(width = HdSizeSpec.Fixed(3f), height = HdSizeSpec.Fixed(26f), background = HdBackground(color = HdColorSpec.Token("primary"), radius = 1.5f)) { }
                    }
                    // END and END alignment put the small badge at the bottom-right of the 30x30
                    // box, overlapping the 27-size avatar.
                    rb.stack(
                        width = HdSizeSpec.Fixed(30f),
                        height = HdSizeSpec.Fixed(30f),
                        hAlign = HdAlign.END,
                        vAlign = HdAlign.END
                    ) { sbIcon ->
                        sbIcon.avatar(notif.actorUuid, notif.actorName, skinUrl = notif.skinUrl, size = 27f)
                        // The when covers all four notification types with no else branch. A new
                        // SocialNotificationType value would need a case here and in the
                        // description below.
                        val (badgeIcon, badgeColor) = when (notif.type) {
                            SocialNotificationType.FOLLOW -> Pair(
                                HdIconAtlas.Icon.USER,
                                HdColorSpec.Token("content_gold")
                            )
                            SocialNotificationType.LIKE -> Pair(HdIconAtlas.Icon.HEART_FILLED, SocialComponents.LIKED_COLOR)
                            SocialNotificationType.COMMENT -> Pair(HdIconAtlas.Icon.MESSAGE, HdColorSpec.Token("primary"))
                            SocialNotificationType.MENTION -> Pair(HdIconAtlas.Icon.BELL, HdColorSpec.Token("primary"))
                        }
                        sbIcon.column(
                            padding = HdPadding.all(2.5f),
                            background = HdBackground(
                                color = HdColorSpec.Token("surface"),
                                radius = 7f,
                                borderWidth = 0.8f,
                                borderColor = HdColorSpec.Token("primary_border")
                            )
                        ) { bb ->
                            bb.icon(badgeIcon, size = 8f, color = badgeColor)
                        }
                    }
                    rb.column(gap = 2f, width = HdSizeSpec.Weight(1f)) { cc ->
                        cc.row(gap = 4f, align = HdAlign.CENTER, width = HdSizeSpec.Fill) { top ->
                            top.row(gap = 4f, align = HdAlign.CENTER, width = HdSizeSpec.Weight(1f)) { row ->
                                row.text(notif.effectiveActorName, size = 10f, weight = HdTextLayout.Weight.BOLD, color = HdColorSpec.Token("text_dark"))
                                if (notif.hasCustomActorDisplayName) {
                                    row.text("@${notif.actorName}", size = 7.6f, color = HdColorSpec.Token("text_dark_muted"))
                                }
                            }
                            // The timestamp is shown as relative time next to the name, at the
                            // right end of the top row.
                            top.text(SocialComponents.relativeTime(notif.timestamp), size = 8.2f, color = HdColorSpec.Token("text_dark_muted"))
                        }

                        // COMMENT shows only the quoted message, and MENTION prefixes the
                        // localized text, as in mentioned_desc + ": \"hi\"". FOLLOW and LIKE use
                        // fixed localized lines without the message.
                        val notifDesc = when (notif.type) {
                            SocialNotificationType.FOLLOW -> SocialComponents.lang("notif_followed_desc")
                            SocialNotificationType.LIKE -> SocialComponents.lang("notif_liked_desc")
                            SocialNotificationType.COMMENT -> "\"${notif.message}\""
                            SocialNotificationType.MENTION -> SocialComponents.lang("notif_mentioned_desc") + ": \"${notif.message}\""
                        }
                        cc.text(notifDesc, size = 8.8f, color = HdColorSpec.Token("text_dark_muted")) { width = HdSizeSpec.Fill }
                    }
                }
            }
        }
    }

    /**
     * prefs is read once per build, so every row reflects the same snapshot. Each toggle goes
     * through save, which applies a copy-based transform via SocialMute.update and sends the
     * returned prefs to the server.
     */
    private fun buildNotificationSettings(sb: HdBuilder) {
        val prefs = SocialMute.prefs

        // The packet sends the value SocialMute.update returns, not the prefs snapshot taken
        // above, so a second toggle before a rebuild still builds on the latest stored prefs.
        fun save(transform: (com.selvomex.cobblemon_smartphone.social.SocialNotificationPrefs) -> com.selvomex.cobblemon_smartphone.social.SocialNotificationPrefs) {
            playClickSound()
            val updated = SocialMute.update(transform)
            com.selvomex.cobblemon_smartphone.network.packet.SaveSocialMutePacket(updated).sendToServer()
        }

        sb.card(gap = 7f, padding = HdPadding.all(10f), radius = 11f) { cb ->
            cb.text(
                text = SocialComponents.lang("notif_settings_general"),
                size = 8.4f,
                weight = HdTextLayout.Weight.BOLD,
                color = HdColorSpec.Token("primary"),
            )
            // Do Not Disturb — the master mute
            buildNotifToggleRow(
                cb = cb,
                icon = HdIconAtlas.Icon.BELL,
                iconColor = if (prefs.doNotDisturb) HdColorSpec.Token("danger") else HdColorSpec.Token("primary"),
                title = SocialComponents.lang("notif_pref_dnd"),
                subtitle = SocialComponents.lang("notif_pref_dnd_desc"),
                checked = prefs.doNotDisturb
            ) { v -> save { it.copy(doNotDisturb = v) } }
            // The divider uses primary_border at 35% alpha, and the same divider appears between
            // every pair of rows below.
            cb.divider(0.6f, HdColorSpec.Token("primary_border", 0.35f))
            // Every row after Do Not Disturb is disabled while Do Not Disturb is on. Each copy
            // changes only its own field, so the stored values of the other switches are kept, and
            // they show again once Do Not Disturb is turned off.
            buildNotifToggleRow(
                cb = cb,
                icon = HdIconAtlas.Icon.SPARKLES,
                iconColor = HdColorSpec.Token("primary"),
                title = SocialComponents.lang("notif_pref_sounds"),
                subtitle = SocialComponents.lang("notif_pref_sounds_desc"),
                checked = prefs.sounds,
                enabled = !prefs.doNotDisturb
            ) { v -> save { it.copy(sounds = v) } }
        }

        // The second card groups DM and call mutes, under the same Do Not Disturb gating as the
        // sounds row.
        sb.card(gap = 7f, padding = HdPadding.all(10f), radius = 11f) { cb ->
            cb.text(
                text = SocialComponents.lang("notif_settings_comms"),
                size = 8.4f,
                weight = HdTextLayout.Weight.BOLD,
                color = HdColorSpec.Token("primary"),
            )
            buildNotifToggleRow(
                cb = cb,
                icon = HdIconAtlas.Icon.MESSAGE,
                iconColor = HdColorSpec.Token("primary"),
                title = SocialComponents.lang("notif_pref_dms"),
                subtitle = SocialComponents.lang("notif_pref_dms_desc"),
                checked = prefs.dms,
                enabled = !prefs.doNotDisturb
            ) { v -> save { it.copy(dms = v) } }
            cb.divider(0.6f, HdColorSpec.Token("primary_border", 0.35f))
            buildNotifToggleRow(
                cb = cb,
                icon = HdIconAtlas.Icon.PHONE,
                iconColor = HdColorSpec.Token("primary"),
                title = SocialComponents.lang("notif_pref_calls"),
                subtitle = SocialComponents.lang("notif_pref_calls_desc"),
                checked = prefs.calls,
                enabled = !prefs.doNotDisturb
            ) { v -> save { it.copy(calls = v) } }
        }

        // The third card groups likes, comments, follows and mentions. Their icons and colours
        // match the badges used in the alert list.
        sb.card(gap = 7f, padding = HdPadding.all(10f), radius = 11f) { cb ->
            cb.text(
                text = SocialComponents.lang("notif_settings_social"),
                size = 8.4f,
                weight = HdTextLayout.Weight.BOLD,
                color = HdColorSpec.Token("primary"),
            )
            buildNotifToggleRow(
                cb = cb,
                icon = HdIconAtlas.Icon.HEART_FILLED,
                iconColor = SocialComponents.LIKED_COLOR,
                title = SocialComponents.lang("notif_pref_likes"),
                subtitle = SocialComponents.lang("notif_pref_likes_desc"),
                checked = prefs.likes,
                enabled = !prefs.doNotDisturb
            ) { v -> save { it.copy(likes = v) } }
            cb.divider(0.6f, HdColorSpec.Token("primary_border", 0.35f))
            buildNotifToggleRow(
                cb = cb,
                icon = HdIconAtlas.Icon.MESSAGE,
                iconColor = HdColorSpec.Token("primary"),
                title = SocialComponents.lang("notif_pref_comments"),
                subtitle = SocialComponents.lang("notif_pref_comments_desc"),
                checked = prefs.comments,
                enabled = !prefs.doNotDisturb
            ) { v -> save { it.copy(comments = v) } }
            cb.divider(0.6f, HdColorSpec.Token("primary_border", 0.35f))
            buildNotifToggleRow(
                cb = cb,
                icon = HdIconAtlas.Icon.USER,
                iconColor = HdColorSpec.Token("content_gold"),
                title = SocialComponents.lang("notif_pref_follows"),
                subtitle = SocialComponents.lang("notif_pref_follows_desc"),
                checked = prefs.follows,
                enabled = !prefs.doNotDisturb
            ) { v -> save { it.copy(follows = v) } }
            cb.divider(0.6f, HdColorSpec.Token("primary_border", 0.35f))
            buildNotifToggleRow(
                cb = cb,
                icon = HdIconAtlas.Icon.BELL,
                iconColor = HdColorSpec.Token("primary"),
                title = SocialComponents.lang("notif_pref_mentions"),
                subtitle = SocialComponents.lang("notif_pref_mentions_desc"),
                checked = prefs.mentions,
                enabled = !prefs.doNotDisturb
            ) { v -> save { it.copy(mentions = v) } }
        }
    }

    /**
     * Builds one row: an icon circle, a title and subtitle, and a switch. enabled changes the icon
     * background, the icon colour, the title colour and the switch's own enabled flag, while the
     * subtitle is always muted.
     */
    private fun buildNotifToggleRow(
        cb: HdBuilder,
        icon: HdIconAtlas.Icon,
        iconColor: HdColorSpec,
        title: String,
        subtitle: String,
        checked: Boolean,
        enabled: Boolean = true,
        onToggle: (Boolean) -> Unit
    ) {
        // The weighted middle column takes the free width, so the switch is pinned to the right
        // edge whatever the title length.
        cb.row(gap = 8f, align = HdAlign.CENTER, width = HdSizeSpec.Fill) { rb ->
            rb.stack(
                width = HdSizeSpec.Fixed(22f),
                height = HdSizeSpec.Fixed(22f),
                hAlign = HdAlign.CENTER,
                vAlign = HdAlign.CENTER
            ) { sb ->
                background = HdBackground(
                    color = if (enabled) HdColorSpec.Token("primary", 0.13f) else HdColorSpec.Token("surface_alt"),
                    radius = 11f
                )
                // When disabled, the caller's iconColor is replaced by text_dark_muted, so a Do
                // Not Disturb state greys out even the liked colour.
                sb.icon(icon, size = 11f, color = if (enabled) iconColor else HdColorSpec.Token("text_dark_muted"))
            }
            rb.column(gap = 1f, width = HdSizeSpec.Weight(1f)) { cc ->
                cc.text(title, size = 9.2f, weight = HdTextLayout.Weight.BOLD, color = if (enabled) HdColorSpec.Token("text_dark") else HdColorSpec.Token("text_dark_muted"))
                cc.text(subtitle, size = 7.4f, color = HdColorSpec.Token("text_dark_muted"))
            }
            // checked always comes from the prefs snapshot; the new value reaches storage only
            // through onToggle, which the caller wires to save.
            rb.switch(
                checked = checked,
                enabled = enabled,
                onToggle = onToggle
            )
        }
    }

    /**
     * A private extension on HdBuilder, so the tab builders can call it on their scroll builder.
     * It centres an icon in a translucent rounded tile above a message, with 70 of vertical
     * padding on each side.
     */
    private fun HdBuilder.buildEmptyState(icon: HdIconAtlas.Icon, message: String) {
        column(
            gap = 10f,
            align = HdAlign.CENTER,
            mainAlign = HdAlign.CENTER,
            padding = HdPadding.symmetric(vertical = 70f),
            width = HdSizeSpec.Fill
        ) { cb ->
            cb.column(padding = HdPadding.all(10f), background = HdBackground(color = HdColorSpec.Fixed(0x22FFFFFF), radius = 20f)) { ib ->
                ib.icon(icon, size = 20f, color = HdColorSpec.Token("text_primary"))
            }
            // The message is centred, and the caller supplies the already localized text.
            cb.text(message, size = 10f, weight = HdTextLayout.Weight.MEDIUM, color = HdColorSpec.Token("text_primary"), align = HdAlign.CENTER)
        }
    }
}
