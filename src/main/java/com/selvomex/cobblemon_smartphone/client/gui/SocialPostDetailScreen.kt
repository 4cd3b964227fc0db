/*
 * Shows one social post in full, with its comment list and a comment box pinned at the bottom of
 * the phone screen. The screen keeps its own copy of the post and replaces it with the feed
 * cache's version on every buildContent, while comments are read from SocialCommentCache, whose
 * listener is registered in init and released in removed. Likes, deletes, reports, poll votes and
 * new comments are sent to the server as packets, and only the like is also applied locally right
 * away. Links to a profile pass a factory that rebuilds this screen for the same post, so coming
 * back from the profile lands here again.
 */
package com.selvomex.cobblemon_smartphone.client.gui

import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.selvomex.cobblemon_smartphone.CobblemonSmartphone
import com.selvomex.cobblemon_smartphone.client.social.SocialCommentCache
import com.selvomex.cobblemon_smartphone.client.social.SocialFeedCache
import com.selvomex.cobblemon_smartphone.client.social.SocialPhotoClient
import com.selvomex.cobblemon_smartphone.client.ui.hd.ButtonNode
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdAlign
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdBuilder
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdColorSpec
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdIconAtlas
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdPhoneScreen
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdSizeSpec
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdTextLayout
import com.selvomex.cobblemon_smartphone.item.SmartphoneColor
import com.selvomex.cobblemon_smartphone.network.packet.AddCommentPacket
import com.selvomex.cobblemon_smartphone.network.packet.DeleteCommentPacket
import com.selvomex.cobblemon_smartphone.network.packet.DeletePostPacket
import com.selvomex.cobblemon_smartphone.network.packet.LikePostPacket
import com.selvomex.cobblemon_smartphone.network.packet.ReportContentPacket
import com.selvomex.cobblemon_smartphone.network.packet.VotePollPacket
import com.selvomex.cobblemon_smartphone.social.ReportTargetType
import com.selvomex.cobblemon_smartphone.social.SocialCommentView
import com.selvomex.cobblemon_smartphone.social.SocialPostView
import com.selvomex.cobblemon_smartphone.theme.SmartphoneTheme

import net.minecraft.client.Minecraft
import net.minecraft.network.chat.Component
import net.minecraft.world.item.ItemStack

/**
 * Post detail screen with comments.
 */
class SocialPostDetailScreen(
    color: SmartphoneColor,
    smartphoneStack: ItemStack? = null,
    private var post: SocialPostView,
) : HdPhoneScreen(
    color = color,
    smartphoneStack = smartphoneStack,
    title = Component.literal("Post Details"),
) {

    /**
     * One FloatingState for the life of the screen, handed to buildPostCard on every rebuild so
     * the same instance is reused rather than recreated each time the content is built.
     */
    private val posableState = FloatingState()

    override val viewportMode: ViewportMode = ViewportMode.Large

    override fun init() {
        super.init()
        // Register once per open of this screen; balanced by removed().
        SocialCommentCache.registerListener(post.id) {}
        // Asks for this post's comments; buildContent reads whatever
        // SocialCommentCache.commentsFor holds, so the empty-state card shows until comments are
        // present in the cache.
        SocialCommentCache.request(post.id)
    }

    /**
     * The post may be swapped in buildContent, but only for a feed entry with the same id, so
     * post.id here is the same key that init registered.
     */
    override fun removed() {
        SocialCommentCache.unregisterListener(post.id)
        super.removed()
    }

    /**
     * Always opens a fresh SocialScreen instead of returning to whichever screen came before;
     * deleting the post and clicking a hashtag also leave through here.
     */
    override fun onBackPressed() {
        Minecraft.getInstance().setScreen(SocialScreen(color = color, smartphoneStack = smartphoneStack))
    }

    /**
     * Rebuilds the whole layout from current state. If the post is no longer in the feed cache,
     * the last local copy is kept. The like handler flips likedByMe and moves likeCount by one,
     * never below zero (0 stays 0 on unlike), then mirrors the toggle into SocialFeedCache so the
     * next rebuild's re-read agrees with the optimistic change.
     */
    override fun buildContent(theme: SmartphoneTheme, builder: HdBuilder) {
        // Re-read latest state
        SocialFeedCache.posts().find { it.id == post.id }?.let { post = it }

        // With a custom display name "Ash" and account name "ash123" the subtitle reads "Ash
        // (@ash123)"; without one it is just the account name.
        builder.appHeader(
            title = SocialComponents.lang("post_detail"),
            subtitle = if (post.hasCustomAuthorDisplayName) "${post.effectiveAuthorName} (@${post.authorName})" else post.authorName,
            icon = HdIconAtlas.Icon.FEED,
            accent = HdColorSpec.Token("primary"),
        )

        // Scrollable area: post card + comments
        builder.scroll(
            id = "post_detail_scroll_${post.id}",
            gap = 7f,
            padding = com.selvomex.cobblemon_smartphone.client.ui.hd.HdPadding.symmetric(horizontal = 7f, vertical = 6f),
        ) { sb ->
            // Full post card.
            SocialComponents.buildPostCard(
                sb,
                post,
                theme.colors,
                posableState,
                null,
                onAuthorClick = {
                    playClickSound()
                    Minecraft.getInstance().setScreen(
                        SocialProfileScreen(
                            color = color,
                            smartphoneStack = smartphoneStack,
                            targetUuid = post.authorUuid,
                            fallbackName = post.authorName,
                        ) { SocialPostDetailScreen(color = color, smartphoneStack = smartphoneStack, post = post) }
                    )
                },
                onLikeClick = {
                    playClickSound()
                    val newLiked = !post.likedByMe
                    post = post.copy(
                        likedByMe = newLiked,
                        likeCount = (post.likeCount + if (newLiked) 1 else -1).coerceAtLeast(0),
                    )
                    SocialFeedCache.toggleLikeLocally(post.id)
                    LikePostPacket(post.id, newLiked).sendToServer()
                },
                onCommentClick = { /* already here */ },
                onDeleteClick = {
                    if (SocialComponents.canDeletePost(post)) {
                        // Only runs when canDeletePost allows it; otherwise the click does
                        // nothing, not even a sound.
                        playClickSound()
                        DeletePostPacket(post.id).sendToServer()
                        // Leaves right after sending, without waiting for the server to confirm
                        // the deletion.
                        onBackPressed()
                    }
                },
                onReportClick = {
                    playClickSound()
                    ReportContentPacket(ReportTargetType.POST, post.id, "Inappropriate content").sendToServer()
                    Minecraft.getInstance().player?.displayClientMessage(
                        Component.translatable("message.nbp.social.report_sent"), false
                    )
                },
                onHashtagClick = { tag ->
                    playClickSound()
                    SocialFeedCache.setHashtag(tag)
                    onBackPressed()
                },
                onVotePoll = { optIdx ->
                    playClickSound()
                    VotePollPacket(post.id, optIdx).sendToServer()
                },
                onLoadPhoto = { photoId ->
                    playClickSound()
                    SocialPhotoClient.request(photoId)
                },
            )

            // Comments section
            val comments = SocialCommentCache.commentsFor(post.id)
            // Header with the current count, for example "Comments (3)" when the cache holds three
            // comments.
            sb.row(gap = 6f, align = HdAlign.CENTER,
                padding = com.selvomex.cobblemon_smartphone.client.ui.hd.HdPadding.symmetric(horizontal = 4f, vertical = 2f),
                width = HdSizeSpec.Fill,
            ) { ch ->
                ch.text("${SocialComponents.lang("comments")} (${comments.size})",
                    size = 9.4f, weight = HdTextLayout.Weight.BOLD,
                    color = HdColorSpec.Token("text_primary"))
            }

            // An empty list, including the time before any comments have arrived, shows a single
            // centred placeholder card.
            if (comments.isEmpty()) {
                sb.card(padding = com.selvomex.cobblemon_smartphone.client.ui.hd.HdPadding.all(10f),
                    shadowBlur = 3f,
                ) { eb ->
                    eb.text(SocialComponents.lang("no_comments"), size = 9f,
                        color = HdColorSpec.Token("text_dark_muted"), align = HdAlign.CENTER,
                    ) { width = HdSizeSpec.Fill }
                }
            } else {
                // Comments are drawn in the order the cache returns them, one card each.
                for (comment in comments) {
                    buildCommentCard(sb, comment)
                }
            }
        }

        // Comment input pinned at bottom
        builder.column(
            padding = com.selvomex.cobblemon_smartphone.client.ui.hd.HdPadding.only(3f, 7f, 7f, 7f),
            width = HdSizeSpec.Fill,
        ) { wrap ->
            wrap.row(
                gap = 6f,
                align = HdAlign.CENTER,
                padding = com.selvomex.cobblemon_smartphone.client.ui.hd.HdPadding.all(5f),
                width = HdSizeSpec.Fill,
                background = com.selvomex.cobblemon_smartphone.client.ui.hd.HdBackground(
                    color = HdColorSpec.Token("surface", 0.85f),
                    borderColor = HdColorSpec.Token("primary_border"),
                    borderWidth = 6f,
                    radius = 12f,
                    shadowColor = HdColorSpec.Fixed(0x28000000),
                    shadowOffsetY = 2f,
                ),
            ) { ib ->
                val maxLen = CobblemonSmartphone.config.social.maxCommentLength
                // The inputId must match the key trySendComment reads from stateStore; both are
                // built from post.id. Pressing submit in the field takes the same path as the send
                // button.
                ib.textInput(
                    inputId = "comment_input_${post.id}",
                    placeholder = SocialComponents.lang("comment_placeholder"),
                    maxLength = maxLen,
                    onSubmit = { trySendComment() },
                ) {
                    // Weight 1 lets the field take all row width left over beside the send button.
                    width = HdSizeSpec.Weight(1f)
                    fontSizeDp = 9.2f
                    padding = com.selvomex.cobblemon_smartphone.client.ui.hd.HdPadding.symmetric(horizontal = 8f, vertical = 5f)
                }
                // Same action as submitting the field, so an empty or blank input is ignored
                // either way.
                ib.button(icon = HdIconAtlas.Icon.SEND,
                    variant = ButtonNode.Variant.PRIMARY,
                    radius = 8f,
                ) {
                    padding = com.selvomex.cobblemon_smartphone.client.ui.hd.HdPadding.symmetric(horizontal = 8f, vertical = 5.5f)
                    iconSizeDp = 12f
                    tooltip = SocialComponents.lang("send")
                    onClick = { trySendComment() }
                }
            }
        }
    }

    /**
     * Builds one comment card: a header row with a clickable author block, the relative time and a
     * trash or flag button, then the wrapped comment text underneath.
     */
    private fun buildCommentCard(sb: HdBuilder, comment: SocialCommentView) {
        sb.card(
            gap = 4f,
            padding = com.selvomex.cobblemon_smartphone.client.ui.hd.HdPadding.all(8f),
            shadowBlur = 4f,
            radius = 9f,
        ) { cb ->
            cb.row(gap = 6f, align = HdAlign.CENTER, width = HdSizeSpec.Fill) { hb ->
                hb.row(gap = 6f, align = HdAlign.CENTER, width = HdSizeSpec.Weight(1f)) { ab ->
                    onClick = {
                        playClickSound()
                        Minecraft.getInstance().setScreen(
                            SocialProfileScreen(
                                color = color,
                                smartphoneStack = smartphoneStack,
                                targetUuid = comment.authorUuid,
                                fallbackName = comment.authorName,
                            ) { SocialPostDetailScreen(color = color, smartphoneStack = smartphoneStack, post = post) }
                        )
                    }
                    // The onClick and tooltip set above belong to the author block (avatar plus
                    // names), so clicking anywhere in it opens the commenter's profile, whose back
                    // factory returns to a new detail screen for this post.
                    tooltip = Component.translatable("cobblemon_smartphone.tooltip.social_view_profile").string
                    // Avatar uses the comment's skin URL and falls back on the uuid and name that
                    // are passed with it.
                    ab.avatar(comment.authorUuid, comment.authorName, comment.skinUrl, size = 18f)

                    ab.row(gap = 4f, align = HdAlign.CENTER, width = HdSizeSpec.Weight(1f)) { nameRow ->
                        nameRow.text(
                            text = comment.effectiveAuthorName,
                            size = 9.4f,
                            weight = HdTextLayout.Weight.BOLD,
                            color = HdColorSpec.Token("text_dark"),
                        )
                        // The @account handle is shown only when a custom display name is used in
                        // front of it, matching the post subtitle rule.
                        if (comment.hasCustomAuthorDisplayName) {
                            nameRow.text(
                                text = "@${comment.authorName}",
                                size = 7.6f,
                                color = HdColorSpec.Token("text_dark_muted"),
                            )
                        }
                    }
                }
                hb.text(
                    text = SocialComponents.relativeTime(comment.timestamp),
                    size = 8f,
                    color = HdColorSpec.Token("text_dark_muted"),
                )
                // Exactly one action button per comment: trash when canDeleteComment allows it,
                // otherwise the flag for reporting.
                if (canDeleteComment(comment)) {
                    hb.button(icon = HdIconAtlas.Icon.TRASH,
                        variant = ButtonNode.Variant.GHOST,
                        radius = 5f,
                    ) {
                        padding = com.selvomex.cobblemon_smartphone.client.ui.hd.HdPadding.all(2.5f)
                        iconSizeDp = 10f
                        tooltip = Component.translatable("cobblemon_smartphone.tooltip.social_delete").string
                        // Sends the delete only; the card stays until SocialCommentCache no longer
                        // returns the comment.
                        onClick = {
                            playClickSound()
                            DeleteCommentPacket(post.id, comment.id).sendToServer()
                        }
                    }
                } else {
                    // The report always carries the fixed reason text, and the player gets a chat
                    // confirmation right after it is sent.
                    hb.button(icon = HdIconAtlas.Icon.FLAG,
                        variant = ButtonNode.Variant.GHOST,
                        radius = 5f,
                    ) {
                        padding = com.selvomex.cobblemon_smartphone.client.ui.hd.HdPadding.all(2.5f)
                        iconSizeDp = 10f
                        tooltip = Component.translatable("cobblemon_smartphone.tooltip.social_report").string
                        onClick = {
                            playClickSound()
                            ReportContentPacket(
                                targetType = ReportTargetType.COMMENT,
                                targetId = comment.id,
                                reason = "Inappropriate content",
                            ).sendToServer()
                            Minecraft.getInstance().player?.displayClientMessage(
                                Component.translatable("message.nbp.social.report_sent"), false
                            )
                        }
                    }
                }
            }
            // The comment body wraps at full card width, so long text grows the card downward
            // instead of being cut off.
            cb.text(
                text = comment.text,
                size = 9.2f,
                color = HdColorSpec.Token("text_dark"),
                wrap = true,
            ) { width = HdSizeSpec.Fill }
        }
    }

    /**
     * Reads the text from the input state shared with the text field, sends it as a new comment
     * and clears the field.
     */
    private fun trySendComment() {
        val st = stateStore.input("comment_input_${post.id}")
        val text = st.text.trim()
        // Whitespace-only text counts as empty, so nothing is sent and no click sound plays; " hi
        // " is sent as "hi".
        if (text.isEmpty()) return
        playClickSound()
        AddCommentPacket(post.id, text).sendToServer()
        // The text, caret, selection and blink timer are all reset together so the field reads
        // empty with the caret at the start; leaving the cursor or anchor behind would point past
        // the end of the new empty text.
        st.text = ""
        st.cursor = 0
        st.selectionAnchor = null
        st.resetBlink()
    }

    /**
     * Decides only which button the card shows: true for the comment's author or a player with
     * permission level 2, and false when no client player exists.
     */
    private fun canDeleteComment(comment: SocialCommentView): Boolean {
        val mcPlayer = Minecraft.getInstance().player ?: return false
        return comment.authorUuid == mcPlayer.uuid || mcPlayer.hasPermissions(2)
    }
}
