/*
 * Builds the social screens' UI pieces on an HdBuilder: the bottom tab bar, a full post card, a
 * Pokémon attachment box and a poll box. buildPostCard is the main entry; it nests the attachment
 * box and poll box inside its card and calls the time, name and permission helpers while it
 * builds. Caches (DM and notification unread counts, downloaded photo textures) and the local
 * player are read during each build, so badges, photo placeholders and delete rights only change
 * when the caller rebuilds. User actions are never handled here; each is passed back through a
 * callback. The object keeps nothing of its own besides constant colour specs and the stat
 * label/colour tables.
 */
package com.selvomex.cobblemon_smartphone.client.gui

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.selvomex.cobblemon_smartphone.client.social.SocialDmCache
import com.selvomex.cobblemon_smartphone.client.social.SocialNotificationCache
import com.selvomex.cobblemon_smartphone.client.social.SocialPhotoClient
import com.selvomex.cobblemon_smartphone.client.ui.hd.ButtonNode
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdAlign
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdBackground
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdBuilder
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdCanvas
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdColorSpec
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdColors
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdIconAtlas
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdPadding
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdSizeSpec
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdTextLayout
import com.selvomex.cobblemon_smartphone.client.ui.hd.TabsNode
import com.selvomex.cobblemon_smartphone.social.PokemonAttachment
import com.selvomex.cobblemon_smartphone.social.SocialPollView
import com.selvomex.cobblemon_smartphone.social.SocialPostView
import com.selvomex.cobblemon_smartphone.theme.SmartphoneThemeColors

import java.util.UUID

import kotlin.math.roundToInt

import net.minecraft.client.Minecraft
import net.minecraft.network.chat.Component
import net.minecraft.resources.ResourceLocation

object SocialComponents {
    /**
     * Adds the social key namespace and resolves the translation at once, so the string matches
     * the client language at build time; for example lang("now") looks up
     * "cobblemon_smartphone.social.now".
     */
    fun lang(key: String): String =
        Component.translatable("cobblemon_smartphone.social.$key").string

    /**
     * Falls back to the text after the first colon when the id does not parse or the species is
     * unknown, so "cobblemon:foo" shows as "foo"; an id with no colon is returned whole, since
     * substringAfter returns the input when the delimiter is missing.
     */
    fun speciesName(id: String): String {
        val loc = ResourceLocation.tryParse(id) ?: return id.substringAfter(':')
        return PokemonSpecies.getByIdentifier(loc)?.name ?: id.substringAfter(':')
    }

    /**
     * Timestamp is epoch milliseconds. Integer division truncates, so 3599 s gives "59m", 7200 s
     * gives "2h" and 90000 s gives "1d"; anything under 60 s shows the translated "now" label.
     */
    fun relativeTime(timestamp: Long): String {
        // Clamped at zero so a timestamp slightly in the future still reads as "now" instead of a
        // negative count.
        val seconds = ((System.currentTimeMillis() - timestamp) / 1000).coerceAtLeast(0)
        return when {
            seconds < 60 -> lang("now")
            seconds < 3600 -> "${seconds / 60}m"
            seconds < 86_400 -> "${seconds / 3600}h"
            else -> "${seconds / 86_400}d"
        }
    }

    /**
     * Decides only whether the card offers a delete button; with no local player it returns false,
     * otherwise the author or any player with permission level 2 or higher qualifies.
     */
    fun canDeletePost(post: SocialPostView): Boolean {
        val player = Minecraft.getInstance().player ?: return false
        return post.authorUuid == player.uuid || player.hasPermissions(2)
    }

    /**
     * Colours are packed ARGB; the hex literals overflow Int as Long values, and toInt keeps the
     * same bits as a negative Int.
     */
    val LIKED_COLOR = HdColorSpec.Fixed(0xFFFF5C9A.toInt())
    val GENDER_MALE_COLOR = HdColorSpec.Fixed(0xFF408CFF.toInt())
    val GENDER_FEMALE_COLOR = HdColorSpec.Fixed(0xFFFF5C9A.toInt())

    /**
     * Parallel to STAT_COLORS by index, in the order the IV and EV lists are read; both must stay
     * six entries long because the stat rows index STAT_COLORS by position.
     */
    private val STAT_LABELS = listOf("HP", "ATK", "DEF", "SPA", "SPD", "SPE")
    private val STAT_COLORS = listOf(0xFF2EAD5B.toInt(), 0xFFE34B4B.toInt(), 0xFF82C91E.toInt(), 0xFFFF8C32.toInt(), 0xFFE0B928.toInt(), 0xFF3F7FE5.toInt())

    fun buildBottomNav(
        builder: HdBuilder,
        activeId: String,
        onSelect: (String) -> Unit,
    ) {
        // Tab ids are what onSelect receives and what activeId must match. The fourth TabItem
        // argument marks a badge, shown when the DM or notification cache reports unread items at
        // build time.
        builder.tabs(
            listOf(
                TabsNode.TabItem("feed", lang("tab_feed"), HdIconAtlas.Icon.FEED),
                TabsNode.TabItem("discover", "DM+", HdIconAtlas.Icon.SEARCH),
                TabsNode.TabItem("dms", lang("tab_dms"), HdIconAtlas.Icon.MESSAGE, SocialDmCache.unreadTotal > 0),
                TabsNode.TabItem("alerts", lang("tab_notifications"), HdIconAtlas.Icon.BELL, SocialNotificationCache.unreadCount > 0),
            ),
            activeId,
            style = TabsNode.Style.FLOATING_DOCK,
            onSelect = onSelect,
        )
    }

    /**
     * Sections are added top to bottom: optional pinned banner, author header, text, Pokémon
     * attachment, photo, poll, then the action footer. A null onOpenPost leaves the card body
     * without a click action; a null onPinClick hides the pin button.
     */
    fun buildPostCard(
        builder: HdBuilder,
        post: SocialPostView,
        colors: SmartphoneThemeColors,
        floatingState: FloatingState,
        onOpenPost: (() -> Unit)? = null,
        onAuthorClick: (() -> Unit)? = null,
        onLikeClick: () -> Unit,
        onCommentClick: () -> Unit,
        onDeleteClick: () -> Unit,
        onReportClick: () -> Unit,
        onHashtagClick: (String) -> Unit,
        onVotePoll: (Int) -> Unit,
        onLoadPhoto: (UUID) -> Unit,
        isPinned: Boolean = false,
        onPinClick: (() -> Unit)? = null,
    ) {
        builder.card(padding = HdPadding.all(10f), radius = 7f, onClick = onOpenPost) { cb ->
            // ── Épinglé en tête de post ──────────────────────────
            if (isPinned) {
                // The banner follows isPinned alone, independent of whether onPinClick lets this
                // viewer toggle the pin.
                cb.row(gap = 4f, align = HdAlign.CENTER, width = HdSizeSpec.Fill) { pb ->
                    pb.icon(HdIconAtlas.Icon.STAR_FILLED, 9.5f, HdColorSpec.Token("content_gold"))
                    pb.text(lang("pinned_post"), 7.8f, HdTextLayout.Weight.BOLD, HdColorSpec.Token("content_gold"))
                }
            }

            // The author block takes weight 1 so the timestamp is pushed to the right edge. That
            // block becomes clickable, with a profile tooltip, only when onAuthorClick is
            // supplied.
            cb.row(gap = 8f, align = HdAlign.CENTER, width = HdSizeSpec.Fill) { hb ->
                hb.row(gap = 8f, align = HdAlign.CENTER, width = HdSizeSpec.Weight(1f)) { ab ->
                    if (onAuthorClick != null) { onClick = onAuthorClick; tooltip = Component.translatable("cobblemon_smartphone.tooltip.social_view_profile").string }
                    ab.avatar(post.authorUuid, post.authorName, post.skinUrl, 24f)
                    ab.column(gap = 1f, width = HdSizeSpec.Weight(1f)) { nb ->
                        nb.row(gap = 4f, align = HdAlign.CENTER, width = HdSizeSpec.Fill) { nameRow ->
                            nameRow.text(post.effectiveAuthorName, 10.4f, HdTextLayout.Weight.BOLD, HdColorSpec.Token("text_dark"))
                            // The raw @name is added only when a custom display name replaced it,
                            // so readers can still tell who posted.
                            if (post.hasCustomAuthorDisplayName) {
                                nameRow.text("@${post.authorName}", 7.8f, color = HdColorSpec.Token("text_dark_muted"))
                            }
                        }
                        // A blank status shows the translated trainer role instead of an empty
                        // line.
                        nb.text(post.authorStatus.ifBlank { lang("trainer_role") }, 7.8f, color = HdColorSpec.Token("text_dark_muted"))
                    }
                }
                // The relative time is fixed when the card is built and does not tick until the
                // next rebuild.
                hb.text(relativeTime(post.timestamp), 8.6f, color = HdColorSpec.Token("text_dark_muted"))
            }

            if (post.text.isNotBlank()) {
                // Social markup makes hashtags clickable; each tap hands the tag to
                // onHashtagClick.
                cb.text(
                    post.text,
                    size = 9.8f,
                    color = HdColorSpec.Token("text_dark"),
                    wrap = true,
                    socialMarkup = true,
                    onHashtagClick = onHashtagClick,
                ) { width = HdSizeSpec.Fill }
            }

            post.attachment?.let {
                // Attachments in posts use the full-size (non-compact) box.
                buildPokemonAttachmentBox(cb, it, colors, floatingState)
            }

            // The photo is fitted inside 286×128 with its aspect ratio kept. For 640×480 the scale
            // is min(0.447, 0.267) = 0.267, giving about 171×128; a 100×50 photo is scaled up by
            // 2.56 to 256×128.
            post.photo?.let { photo ->
                val maxWidth = 286f
                val maxHeight = 128f
                // A zero or negative dimension means the size is unknown, so scale stays 1 and the
                // box falls back to the maximum width and height below.
                val scale = if (photo.width > 0 && photo.height > 0) {
                    minOf(maxWidth / photo.width, maxHeight / photo.height)
                } else {
                    1f
                }
                // Each side has a floor of 16, so a 2000×50 strip (scale 0.143, height about 7)
                // renders at 286×16 and is stretched vertically.
                val renderWidth = if (photo.width > 0) (photo.width * scale).coerceAtLeast(16f) else maxWidth
                val renderHeight = if (photo.height > 0) (photo.height * scale).coerceAtLeast(16f) else maxHeight
                // A null texture means the photo has not been downloaded; a placeholder with a
                // load button is shown instead and only the button calls onLoadPhoto.
                val texture = SocialPhotoClient.texture(photo.id)
                if (texture != null) {
                    cb.row(mainAlign = HdAlign.CENTER, width = HdSizeSpec.Fill) { pb ->
                        pb.image(
                            texture = texture,
                            w = renderWidth,
                            h = renderHeight,
                            radius = 8f,
                            filter = HdCanvas.TextureFilter.LINEAR,
                            configure = {
                                borderWidth = 0.8f
                                borderColor = HdColorSpec.Token("primary_border")
                            },
                        )
                    }
                } else {
                    // The placeholder is capped at 90 tall, so it can be shorter than the final
                    // image. Its label switches to the loading text once SocialPhotoClient reports
                    // the id as requested, but pressing it still calls onLoadPhoto again.
                    cb.column(align = HdAlign.CENTER, mainAlign = HdAlign.CENTER, width = HdSizeSpec.Fill, height = HdSizeSpec.Fixed(renderHeight.coerceAtMost(90f)), background = HdBackground(HdColorSpec.Token("surface_alt"), radius = 8f, borderWidth = 0.8f, borderColor = HdColorSpec.Token("primary_border"))) { pb ->
                        pb.button(if (SocialPhotoClient.isRequested(photo.id)) lang("photo_loading") else lang("photo_load"), HdIconAtlas.Icon.IMAGE, ButtonNode.Variant.SURFACE, 8.8f) {
                            onClick = { onLoadPhoto(photo.id) }
                        }
                    }
                }
            }

            // The poll box receives onVotePoll unchanged, so the caller gets the option index
            // directly.
            post.poll?.let { buildPollBox(cb, it, onVotePoll) }

            cb.divider()
            // The footer holds like and comment pills on the left, and pin plus delete or report
            // on the right.
            cb.row(gap = 6f, align = HdAlign.CENTER, width = HdSizeSpec.Fill) { fb ->
                val likeColor = if (post.likedByMe) LIKED_COLOR else HdColorSpec.Token("text_dark_muted")
                // Liked posts get a faint pink background and the filled heart in LIKED_COLOR. The
                // tooltip key flips between like and unlike to match likedByMe.
                fb.row(
                    gap = 4f,
                    align = HdAlign.CENTER,
                    padding = HdPadding.symmetric(6f, 3f),
                    background = HdBackground(if (post.likedByMe) HdColorSpec.Fixed(0x1FFF5C9A) else HdColorSpec.TRANSPARENT, radius = 9f),
                ) { lb ->
                    onClick = onLikeClick
                    hoverBackground = HdBackground(HdColorSpec.Fixed(0x1A3A96B6), radius = 9f)
                    tooltip = Component.translatable("cobblemon_smartphone.tooltip." + if (post.likedByMe) "social_unlike" else "social_like").string
                    lb.icon(if (post.likedByMe) HdIconAtlas.Icon.HEART_FILLED else HdIconAtlas.Icon.HEART, 12f, likeColor)
                    lb.text(post.likeCount.toString(), 9.2f, HdTextLayout.Weight.BOLD, likeColor)
                }
                fb.row(
                    gap = 4f,
                    align = HdAlign.CENTER,
                    padding = HdPadding.symmetric(6f, 3f),
                ) { cm ->
                    onClick = onCommentClick
                    hoverBackground = HdBackground(HdColorSpec.Fixed(0x1A3A96B6), radius = 9f)
                    tooltip = Component.translatable("cobblemon_smartphone.tooltip.social_comments").string
                    cm.icon(HdIconAtlas.Icon.MESSAGE, 12f, HdColorSpec.Token("text_dark_muted"))
                    cm.text(post.commentCount.toString(), 9.2f, HdTextLayout.Weight.BOLD, HdColorSpec.Token("text_dark_muted"))
                }
                // The weighted spacer takes the free width, pushing the pin and delete/report
                // buttons to the right edge.
                fb.spacer(weight = 1f)
                if (onPinClick != null) {
                    val color = if (isPinned) HdColorSpec.Token("content_gold") else HdColorSpec.Token("text_dark_muted")
                    fb.row(gap = 3f, align = HdAlign.CENTER, padding = HdPadding.symmetric(6f, 3f)) { pb ->
                        onClick = onPinClick
                        hoverBackground = HdBackground(HdColorSpec.Fixed(0x1AF2C14E), radius = 9f)
                        tooltip = lang(if (isPinned) "unpin_post" else "pin_post")
                        pb.icon(if (isPinned) HdIconAtlas.Icon.STAR_FILLED else HdIconAtlas.Icon.STAR, 11f, color)
                    }
                }
                // Delete and report are mutually exclusive. Anyone allowed to delete sees only the
                // delete button, including their own posts and moderators viewing any post;
                // everyone else sees only the report flag.
                if (canDeletePost(post)) {
                    fb.row(gap = 3f, align = HdAlign.CENTER, padding = HdPadding.symmetric(6f, 3f)) { db ->
                        onClick = onDeleteClick
                        hoverBackground = HdBackground(HdColorSpec.Fixed(0x1AEF4444), radius = 9f)
                        tooltip = Component.translatable("cobblemon_smartphone.tooltip.social_delete").string
                        db.icon(HdIconAtlas.Icon.TRASH, 11f, HdColorSpec.Token("text_dark_muted"))
                        db.text(lang("delete"), 8.8f, HdTextLayout.Weight.BOLD, HdColorSpec.Token("text_dark_muted"))
                    }
                } else {
                    fb.row(padding = HdPadding.symmetric(6f, 3f)) { rb ->
                        onClick = onReportClick
                        hoverBackground = HdBackground(HdColorSpec.Fixed(0x1AEF4444), radius = 9f)
                        tooltip = Component.translatable("cobblemon_smartphone.tooltip.social_report").string
                        rb.icon(HdIconAtlas.Icon.FLAG, 11.5f, HdColorSpec.Token("text_dark_muted"))
                    }
                }
            }
        }
    }

    /**
     * Compact mode shrinks the model frame (44 vs 54), spacing and font sizes. The top row shows
     * the model beside the name, level, type, ability and nature text, and an IV/EV grid follows
     * only when one of those lists has exactly six values.
     */
    fun buildPokemonAttachmentBox(
        builder: HdBuilder,
        attachment: PokemonAttachment,
        colors: SmartphoneThemeColors,
        floatingState: FloatingState,
        compact: Boolean = false,
    ) {
        val modelSize = if (compact) 44f else 54f
        // A list of any other length is treated as absent, which also keeps the index into
        // STAT_COLORS within its six entries.
        val hasIvs = attachment.ivs.size == 6
        val hasEvs = attachment.evs.size == 6
        val hasDetails = hasIvs || hasEvs
        builder.column(
            gap = if (compact) 4f else 5f,
            padding = HdPadding.all(if (compact) 5f else 6f),
            width = HdSizeSpec.Fill,
            background = HdBackground(
                color = HdColorSpec.Token("surface_alt"),
                radius = 9f,
                borderWidth = 0.8f,
                borderColor = HdColorSpec.Token("primary_border"),
            ),
        ) { card ->
            card.row(gap = if (compact) 7f else 9f, align = HdAlign.CENTER, width = HdSizeSpec.Fill) { rb ->
                rb.stack(HdAlign.CENTER, HdAlign.CENTER, width = HdSizeSpec.Fixed(modelSize), height = HdSizeSpec.Fixed(modelSize)) { sb ->
                    background = HdBackground(
                        color = HdColorSpec.Fixed(HdColors.mix(colors.headerNavy, colors.primary, 0.35f)),
                        radius = 8f,
                        borderWidth = 0.7f,
                        borderColor = HdColorSpec.Fixed(0x33FFFFFF),
                    )
                    // The model is 2 units smaller than its square frame so it sits inside the
                    // border.
                    sb.pokemonView(
                        speciesId = attachment.species,
                        aspects = attachment.aspects,
                        size = modelSize - 2f,
                        floatingState = floatingState,
                    )
                }
                rb.column(gap = if (compact) 2f else 2.5f, width = HdSizeSpec.Weight(1f)) { ib ->
                    ib.row(gap = 4f, align = HdAlign.CENTER, width = HdSizeSpec.Fill) { topRow ->
                        val speciesLabel = speciesName(attachment.species)
                        // With a nickname the label reads like "Sparky (Pikachu)"; without one,
                        // only the species name is shown.
                        val label = attachment.nickname?.let { "$it ($speciesLabel)" } ?: speciesLabel
                        topRow.text(label, size = if (compact) 9.2f else 10f, weight = HdTextLayout.Weight.BOLD, color = HdColorSpec.Token("text_dark")) { width = HdSizeSpec.Weight(1f) }
                        // Gender is matched case-insensitively; null or any other value, such as a
                        // genderless one, adds no symbol.
                        when (attachment.gender?.uppercase()) {
                            "MALE" -> topRow.text("♂", size = 10.2f, weight = HdTextLayout.Weight.BOLD, color = GENDER_MALE_COLOR)
                            "FEMALE" -> topRow.text("♀", size = 10.2f, weight = HdTextLayout.Weight.BOLD, color = GENDER_FEMALE_COLOR)
                        }
                    }
                    ib.row(gap = 4f, align = HdAlign.CENTER, width = HdSizeSpec.Fill) { metaRow ->
                        metaRow.text("Lv. ${attachment.level}", size = if (compact) 8f else 8.6f, weight = HdTextLayout.Weight.MEDIUM, color = HdColorSpec.Token("text_dark_muted"))
                        // Each type becomes a coloured pill, with the colour taken from
                        // PokeInfoDetailScreen.typeColor and the name from the
                        // "cobblemon.type.<lowercase type>" key.
                        attachment.types.forEach { type ->
                            metaRow.row(padding = HdPadding.symmetric(if (compact) 4f else 5f, 1f), background = HdBackground(HdColorSpec.Fixed(PokeInfoDetailScreen.typeColor(type)), radius = 4f)) { pill ->
                                pill.text(Component.translatable("cobblemon.type.${type.lowercase()}").string, size = if (compact) 6.8f else 7.2f, weight = HdTextLayout.Weight.BOLD, color = HdColorSpec.Fixed(0xFFFFFFFF.toInt()))
                            }
                        }
                    }
                    // Ability and nature strings are used directly as translation keys. Either
                    // line is skipped when its value is null.
                    attachment.ability?.let { ability ->
                        ib.text("${lang("ability")}: ${Component.translatable(ability).string}", size = if (compact) 7.4f else 8f, color = HdColorSpec.Token("text_dark_muted"), wrap = true) { width = HdSizeSpec.Fill }
                    }
                    attachment.nature?.let { nature ->
                        ib.text("${lang("nature")}: ${Component.translatable(nature).string}", size = if (compact) 7.4f else 8f, color = HdColorSpec.Token("text_dark_muted"), wrap = true) { width = HdSizeSpec.Fill }
                    }
                }
            }
            // The grid has one header row of stat labels, then an IV row and an EV row when each
            // has six values.
            if (hasDetails) {
                card.divider()
                val cellWidth = if (compact) 18f else 22f
                val labelSize = if (compact) 7f else 7.6f
                val valueSize = if (compact) 7.4f else 8f
                card.column(gap = 2f, width = HdSizeSpec.Fill) { statsCol ->
                    statsCol.row(gap = 2f, align = HdAlign.CENTER, width = HdSizeSpec.Fill) { sr ->
                        sr.spacer(cellWidth)
                        STAT_LABELS.forEachIndexed { index, label ->
                            sr.text(label, size = labelSize, weight = HdTextLayout.Weight.BOLD, color = HdColorSpec.Fixed(STAT_COLORS[index]), align = HdAlign.CENTER) { width = HdSizeSpec.Weight(1f) }
                        }
                    }
                    if (hasIvs) {
                        statsCol.row(gap = 2f, align = HdAlign.CENTER, width = HdSizeSpec.Fill) { ir ->
                            ir.text("IV", size = valueSize, weight = HdTextLayout.Weight.BOLD, color = HdColorSpec.Token("text_dark")) { width = HdSizeSpec.Fixed(cellWidth) }
                            attachment.ivs.take(6).forEachIndexed { index, iv ->
                                ir.text(iv.toString(), size = valueSize, weight = HdTextLayout.Weight.BOLD, color = HdColorSpec.Fixed(STAT_COLORS[index]), align = HdAlign.CENTER) { width = HdSizeSpec.Weight(1f) }
                            }
                        }
                    }
                    if (hasEvs) {
                        statsCol.row(gap = 2f, align = HdAlign.CENTER, width = HdSizeSpec.Fill) { er ->
                            er.text("EV", size = valueSize, weight = HdTextLayout.Weight.BOLD, color = HdColorSpec.Token("text_dark")) { width = HdSizeSpec.Fixed(cellWidth) }
                            attachment.evs.take(6).forEachIndexed { index, ev ->
                                er.text(ev.toString(), size = valueSize, weight = HdTextLayout.Weight.BOLD, color = HdColorSpec.Fixed(STAT_COLORS[index]), align = HdAlign.CENTER) { width = HdSizeSpec.Weight(1f) }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Wider than the hasDetails check in buildPokemonAttachmentBox: ability, nature or at least
     * one type also counts as details, not only a six-value IV or EV list.
     */
    fun hasPokemonDetails(attachment: PokemonAttachment): Boolean =
        attachment.ivs.size == 6 ||
            attachment.evs.size == 6 ||
            attachment.ability != null ||
            attachment.nature != null ||
            attachment.types.isNotEmpty()

    /**
     * Before the player has voted, each option is a plain button. Afterwards each option shows as
     * a bar with its share, percentage and count, the player's own choice is highlighted, and
     * clicking still passes that index to onVote.
     */
    fun buildPollBox(
        builder: HdBuilder,
        poll: SocialPollView,
        onVote: (Int) -> Unit,
    ) {
        builder.column(
            gap = 5f,
            padding = HdPadding.all(9f),
            width = HdSizeSpec.Fill,
            background = HdBackground(HdColorSpec.Token("surface_alt"), radius = 9f, borderWidth = 0.8f, borderColor = HdColorSpec.Token("primary_border")),
        ) { pb ->
            pb.text(poll.question, 9.6f, HdTextLayout.Weight.BOLD, HdColorSpec.Token("text_dark"), wrap = true) { width = HdSizeSpec.Fill }
            // Voting state comes only from userVotedOption being non-null; the option index
            // doubles as the vote id sent to onVote.
            val hasVoted = poll.userVotedOption != null
            val total = poll.totalVotes
            poll.options.forEachIndexed { index, option ->
                val isMyVote = poll.userVotedOption == index
                // A missing count reads as 0, so a voteCounts list shorter than options cannot
                // throw.
                val count = poll.voteCounts.getOrElse(index) { 0 }
                // Shares are taken against totalVotes, not the sum of voteCounts; a total of 0
                // gives 0 and avoids dividing by zero. For 3 of 8 votes the ratio is 0.375, which
                // roundToInt turns into "38%".
                val ratio = if (total > 0) count.toFloat() / total else 0f
                val pct = "${(ratio * 100f).roundToInt()}%"
                if (!hasVoted) {
                    pb.button(option, variant = ButtonNode.Variant.SURFACE, fontSizeDp = 9.2f, radius = 7f) {
                        width = HdSizeSpec.Fill
                        padding = HdPadding.symmetric(8f, 4.5f)
                        onClick = { onVote(index) }
                    }
                } else {
                    // The 21-tall stack layers a 20-tall progress bar behind the label row, so the
                    // fill appears to sit under the option text.
                    pb.stack(HdAlign.START, HdAlign.CENTER, width = HdSizeSpec.Fill) { ob ->
                        height = HdSizeSpec.Fixed(21f)
                        background = HdBackground(
                            color = HdColorSpec.Token("surface"),
                            radius = 7f,
                            borderWidth = if (isMyVote) 1.1f else 0.7f,
                            borderColor = if (isMyVote) HdColorSpec.Token("gold") else HdColorSpec.Token("primary_border"),
                        )
                        onClick = { onVote(index) }
                        // No bar is drawn for an option with no votes, leaving just the bordered
                        // surface.
                        if (ratio > 0f) {
                            ob.progressBar(ratio, 20f) {
                                trackColor = HdColorSpec.TRANSPARENT
                                borderColor = HdColorSpec.TRANSPARENT
                                // The player's own option gets a stronger primary fill (0.34
                                // alpha) than the others (0.2 alpha on the border token).
                                fillColor = HdColorSpec.Token(if (isMyVote) "primary" else "primary_border", if (isMyVote) 0.34f else 0.2f)
                                radius = 6.5f
                            }
                        }
                        ob.row(gap = 4f, align = HdAlign.CENTER, padding = HdPadding.symmetric(7f), width = HdSizeSpec.Fill) { lr ->
                            if (isMyVote) lr.icon(HdIconAtlas.Icon.CHECK, 10.5f, HdColorSpec.Token("content_gold"))
                            lr.text(option, 9.2f, if (isMyVote) HdTextLayout.Weight.BOLD else HdTextLayout.Weight.REGULAR, HdColorSpec.Token("text_dark")) { width = HdSizeSpec.Weight(1f) }
                            lr.text("$pct ($count)", 8.2f, HdTextLayout.Weight.BOLD, if (isMyVote) HdColorSpec.Token("content_gold") else HdColorSpec.Token("text_dark_muted"))
                        }
                    }
                }
            }
            // The footer always shows totalVotes, including before the player votes and when it is
            // 0.
            pb.text("${poll.totalVotes} ${lang("poll_votes")}", size = 8.2f, color = HdColorSpec.Token("text_dark_muted"))
        }
    }
}
