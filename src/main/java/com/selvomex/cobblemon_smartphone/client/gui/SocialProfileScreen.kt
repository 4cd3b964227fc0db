/*
 * Shows a trainer's social profile inside the phone frame and lets the local player edit their
 * own. Each build reads SocialProfileCache for the target UUID and shows a loading state until a
 * profile is there. It then renders either the edit form, or the trainer card, tab bar and body of
 * the active tab. Clicks either change screen-local state (active tab, expanded team tile, the
 * edit* fields), which the next build reads, or send a packet to the server; the profile, posts
 * and lists shown are always read from the caches. enterEditMode seeds the edit fields and text
 * inputs from the current profile, and saveProfile, Cancel or Back leave edit mode.
 */
package com.selvomex.cobblemon_smartphone.client.gui

import com.cobblemon.mod.common.client.CobblemonClient
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.selvomex.cobblemon_smartphone.client.social.CallState
import com.selvomex.cobblemon_smartphone.client.social.MutedPlayers
import com.selvomex.cobblemon_smartphone.client.social.SocialClientSession
import com.selvomex.cobblemon_smartphone.client.social.SocialFeedCache
import com.selvomex.cobblemon_smartphone.client.social.SocialPhotoClient
import com.selvomex.cobblemon_smartphone.client.social.SocialProfileCache
import com.selvomex.cobblemon_smartphone.client.ui.hd.ButtonNode
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdAlign
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdBackground
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdBuilder
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdColorSpec
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdColors
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdIconAtlas
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdPadding
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdPhoneScreen
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdSizeSpec
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdTextLayout
import com.selvomex.cobblemon_smartphone.compat.voicechat.VoiceChatBridge
import com.selvomex.cobblemon_smartphone.item.SmartphoneColor
import com.selvomex.cobblemon_smartphone.network.packet.CallActionPacket
import com.selvomex.cobblemon_smartphone.network.packet.ChallengeBattlePacket
import com.selvomex.cobblemon_smartphone.network.packet.ChallengeTradePacket
import com.selvomex.cobblemon_smartphone.network.packet.DeletePostPacket
import com.selvomex.cobblemon_smartphone.network.packet.LikePostPacket
import com.selvomex.cobblemon_smartphone.network.packet.MutePlayerPacket
import com.selvomex.cobblemon_smartphone.network.packet.PinPostPacket
import com.selvomex.cobblemon_smartphone.network.packet.ReportContentPacket
import com.selvomex.cobblemon_smartphone.network.packet.RequestProfileListPacket
import com.selvomex.cobblemon_smartphone.network.packet.ToggleFollowPacket
import com.selvomex.cobblemon_smartphone.network.packet.UpdateProfilePacket
import com.selvomex.cobblemon_smartphone.network.packet.VotePollPacket
import com.selvomex.cobblemon_smartphone.social.CallStatus
import com.selvomex.cobblemon_smartphone.social.ReportTargetType
import com.selvomex.cobblemon_smartphone.social.SocialProfile
import com.selvomex.cobblemon_smartphone.social.SocialProfileView
import com.selvomex.cobblemon_smartphone.social.SocialTrainerSummary
import com.selvomex.cobblemon_smartphone.theme.SmartphoneTheme
import com.selvomex.cobblemon_smartphone.util.SmartphoneHelper
import java.util.UUID
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.screens.Screen
import net.minecraft.network.chat.Component
import net.minecraft.world.item.ItemStack

/**
 * GUI social de perfil de entrenador.
 *
 *  - Tarjeta de perfil: banner tematico por tipo, favorito destacado,
 *    badge de amistad mutua, estado en linea.
 *  - Pestanas: Historial · Fotos · Equipo + Stats (con panel de detalle) ·
 *    Seguidores · Seguidos — todas las listas son navegables.
 *  - Edicion completa: nombre para mostrar, bio, favorito, banner, estado con
 *    presets, sync/limpieza de equipo.
 *  - Controles de privacidad en el propio perfil (equipo visible, interacciones,
 *    DMs solo para amigos mutuos) + MD y DM Nuevo accesibles desde la navegacion inferior.
 */
class SocialProfileScreen(
    color: SmartphoneColor,
    smartphoneStack: ItemStack? = null,
    private val targetUuid: UUID,
    private val fallbackName: String = "",
    private val returnScreen: (() -> Screen)? = null
) : HdPhoneScreen(color, smartphoneStack, Component.literal("Profile")) {

    /**
     * Only POSTS, PHOTOS and TEAM get a pill in the tab bar; FOLLOWERS and FOLLOWING are reached
     * only through the counter chips on the trainer card.
     */
    enum class ProfileTab { POSTS, PHOTOS, TEAM, FOLLOWERS, FOLLOWING }

    /**
     * Changed only through switchTab, which also clears the expanded team tile and asks for the
     * follower or following list when one of those tabs is chosen.
     */
    private var activeTab = ProfileTab.POSTS
    /**
     * When true and the profile is the local player's own, the scroll area holds the edit form
     * instead of the card and tabs, and the header shows the save button.
     */
    private var editing = false
    /**
     * Sent as the favourite field of UpdateProfilePacket: -1 is the value that enterEditMode sets
     * and that the team tab's sync-only request sends, -2 is set by the clear button, and 0 to 5
     * are party slot indexes picked in the favourite grid.
     */
    private var editFavoriteSlot = -1
    /**
     * Holds a lowercase type name from BANNER_TYPES or a blank value; a blank value marks the
     * default chip as selected in the form.
     */
    private var editBannerType = ""
    /**
     * 0 sends no team change; each of the two buttons flips between its own value and 0, so at
     * most one of them is active at a time.
     */
    private var editSyncTeamAction = 0 // 1 -> sync party, -1 -> vaciar equipo
    /**
     * These three privacy copies are seeded from the profile in enterEditMode, changed only by the
     * switches, and read only by saveProfile.
     */
    private var editShowTeam = true
    private var editAcceptInteractions = true
    private var editDmMutualOnly = false
    /**
     * Index into profile.teamShowcase of the tile whose detail box is open, or null when no tile
     * is open; it is cleared on every tab switch.
     */
    private var expandedTeamIndex: Int? = null

    /**
     * Shared by the favourite model on the card and the party tiles in the favourite picker of the
     * edit form.
     */
    private val partnerModelState = FloatingState()
    /**
     * One state shared by every post card in the list.
     */
    private val postModelState = FloatingState()
    /**
     * Shared by all team tiles and the detail box of the expanded tile.
     */
    private val teamModelState = FloatingState()

    /**
     * The phone viewport uses the large layout mode for this screen.
     */
    override val viewportMode: HdPhoneScreen.ViewportMode = HdPhoneScreen.ViewportMode.Large
    override val showBezelHdBadge = true

    /**
     * Compares the local player's UUID with the target; when there is no local player the left
     * side is null, so the result is false.
     */
    private fun isOwnProfile(): Boolean {
        return Minecraft.getInstance().player?.uuid == targetUuid
    }

    /**
     * Asks the cache to fetch the target profile each time init runs, which in Minecraft also
     * happens when the window is resized.
     */
    override fun init() {
        super.init()
        SocialProfileCache.request(targetUuid)
    }

    // Vuelve a la pantalla que abrio este perfil; si no hay, al inicio social.
    override fun onBackPressed() {
        // While editing, Back only leaves edit mode; the edit fields keep their values until the
        // next enterEditMode overwrites them.
        if (editing) {
            editing = false
        } else {
            // The return lambda builds a new screen each time, and SocialScreen is the default
            // when no lambda was given.
            Minecraft.getInstance().setScreen(returnScreen?.invoke() ?: SocialScreen(color, smartphoneStack))
        }
    }

    /**
     * Rebuilds the whole tree from cache and local state, so nothing here caches nodes between
     * builds; the order is header, then scroll content, then bottom navigation.
     */
    override fun buildContent(theme: SmartphoneTheme, builder: HdBuilder) {
        // May be null until the server answers the request sent from init; every branch below
        // handles that case.
        val profile = SocialProfileCache.getProfile(targetUuid)
        // Nombre visible; si falta, el nombre de respaldo o la etiqueta generica.
        val displayName = profile?.effectiveDisplayName?.ifBlank { fallbackName }
            ?: fallbackName.ifBlank { SocialComponents.lang("profile") }

        // The title is the fixed "my profile" label on the player's own profile, and the resolved
        // name otherwise. The subtitle is chosen in order: the edit label while editing, the @
        // handle when a custom name is set, the status or role label, and the generic label when
        // there is no profile. When the profile exists with a blank name and fallbackName is also
        // blank, displayName stays blank, because the elvis only applies when the profile is null.
        builder.appHeader(
            if (isOwnProfile()) SocialComponents.lang("my_profile") else displayName,
            when {
                editing -> SocialComponents.lang("edit_profile")
                // Solo subtitulo real (nombre personalizado o rol/estado).
                profile?.hasCustomDisplayName == true -> "@" + profile.name
                // A blank status becomes the trainer role label; a null status becomes the generic
                // profile label.
                profile != null -> profile.status?.ifBlank { SocialComponents.lang("trainer_role") }
                    ?: SocialComponents.lang("profile")
                else -> SocialComponents.lang("profile")
            },
            HdIconAtlas.Icon.USER,
            HdColorSpec.Token("primary")
        ) { hb ->
            if (isOwnProfile() && profile != null) {
                // The header action is shown only for a loaded own profile: a save button in edit
                // mode, and an edit icon otherwise.
                if (editing) {
                    hb.button(
                        SocialComponents.lang("save_bio"),
                        HdIconAtlas.Icon.CHECK,
                        ButtonNode.Variant.PRIMARY,
                        8.2f,
                        8f
                    ) {
                        padding = HdPadding.symmetric(8f, 4f)
                        iconSizeDp = 10f
                        // saveProfile plays its own click sound, so this handler does not call
                        // playClickSound.
                        onClick = { saveProfile() }
                    }
                } else {
                    hb.button(
                        icon = HdIconAtlas.Icon.EDIT,
                        variant = ButtonNode.Variant.SURFACE,
                        radius = 8f
                    ) {
                        padding = HdPadding.all(4.5f)
                        iconSizeDp = 11f
                        tooltip = SocialComponents.lang("edit_profile")
                        // enterEditMode reseeds every edit field and input from the current
                        // profile, which discards any unsaved edits from an earlier session.
                        onClick = { playClickSound(); enterEditMode(profile) }
                    }
                }
            }
        }

        // The scroll key embeds the target, the editing flag and the tab name, so it differs for
        // each combination, for example profile_scroll_<uuid>_false_TEAM.
        builder.scroll(
            "profile_scroll_${targetUuid}_${editing}_${activeTab.name}",
            7f,
            HdPadding.symmetric(7f, 6f)
        ) { sb ->
            if (profile == null) {
                // Shown until the cache holds the profile; the return ends only this scroll
                // lambda, so the bottom navigation is still built.
                buildEmptyState(sb, HdIconAtlas.Icon.USER, SocialComponents.lang("loading"))
                return@scroll
            }

            // Edit mode is honoured only on the player's own profile; on another profile the card
            // and tabs render even when editing is true.
            if (editing && isOwnProfile()) {
                buildEditForm(sb, profile, theme)
            } else {
                buildTrainerCard(sb, profile, theme)
                buildTabBar(sb, profile)
                // POSTS and PHOTOS share one builder, and the flag filters the list down to posts
                // that carry a photo.
                when (activeTab) {
                    ProfileTab.POSTS -> buildPostsTab(sb, profile, theme, photosOnly = false)
                    ProfileTab.PHOTOS -> buildPostsTab(sb, profile, theme, photosOnly = true)
                    ProfileTab.TEAM -> buildTeamAndStatsTab(sb, profile, theme)
                    ProfileTab.FOLLOWERS -> buildTrainerListTab(sb, RequestProfileListPacket.ListType.FOLLOWERS)
                    ProfileTab.FOLLOWING -> buildTrainerListTab(sb, RequestProfileListPacket.ListType.FOLLOWING)
                }
            }
        }

        // Navegacion inferior; en el perfil ninguna pestana aparece activa.
        SocialComponents.buildBottomNav(builder, "") { key ->
            playClickSound()
            // Each key opens a fresh SocialScreen on the matching tab, or DmNewScreen for
            // "discover"; any other key does nothing.
            when (key) {
                "feed" -> Minecraft.getInstance().setScreen(
                    SocialScreen(color, smartphoneStack, initialTab = SocialScreen.Tab.FEED))
                "alerts" -> Minecraft.getInstance().setScreen(
                    SocialScreen(color, smartphoneStack, initialTab = SocialScreen.Tab.NOTIFICATIONS))
                "dms" -> Minecraft.getInstance().setScreen(
                    SocialScreen(color, smartphoneStack, initialTab = SocialScreen.Tab.DMS))
                "discover" -> Minecraft.getInstance().setScreen(
                    DmNewScreen(color, smartphoneStack))
            }
        }
    }

    // ---------------------------------------------------------------- cabecera

    private fun buildTrainerCard(sb: HdBuilder, profile: SocialProfileView, theme: SmartphoneTheme) {
        // A blank banner type falls back to the theme primary colour; otherwise the colour comes
        // from the same type table the detail screen uses.
        val bannerColor = if (profile.bannerType.isNotBlank())
            PokeInfoDetailScreen.typeColor(profile.bannerType) else theme.colors.primary

        // Zero card padding lets the coloured banner row reach the card edges, while the body
        // column adds its own padding.
        sb.card(7f, HdPadding.all(0f), 12f) { card ->
            // Banner tematico con estado en linea y badge de amistad mutua.
            card.row(
                6f, HdAlign.CENTER,
                padding = HdPadding.symmetric(10f, 6f),
                width = HdSizeSpec.Fill,
                background = HdBackground(HdColorSpec.Fixed(bannerColor), radius = 11f)
            ) { banner ->
                banner.row(5f, HdAlign.CENTER, width = HdSizeSpec.Weight(1f)) { left ->
                    left.column(
                        width = HdSizeSpec.Fixed(7f), height = HdSizeSpec.Fixed(7f),
                        background = HdBackground(
                            if (profile.isOnline) HdColorSpec.Token("success")
                            else HdColorSpec.Fixed(0xFF94A3B8.toInt()), radius = 3.5f)
                    ) {}
                    // The grey dot and white text stay readable on any banner colour because both
                    // use fixed colours instead of theme tokens.
                    left.text(
                        if (profile.isOnline) SocialComponents.lang("online")
                        else SocialComponents.lang("offline"),
                        7.8f, HdTextLayout.Weight.BOLD,
                        HdColorSpec.Fixed(0xFFFFFFFF.toInt())
                    )
                    // The badge is hidden on the player's own profile, where a mutual follow with
                    // oneself would have no meaning.
                    if (profile.isMutualFollow && !isOwnProfile()) {
                        left.row(2f, HdAlign.CENTER,
                            padding = HdPadding.symmetric(5f, 1f),
                            background = HdBackground(HdColorSpec.Fixed(0x38000000), radius = 6f)) { mb ->
                            mb.icon(HdIconAtlas.Icon.STAR_FILLED, 7.5f, HdColorSpec.Token("gold"))
                            mb.text(SocialComponents.lang("mutual_badge"), 7.2f,
                                HdTextLayout.Weight.BOLD,
                                HdColorSpec.Fixed(0xFFFFFFFF.toInt()))
                        }
                    }
                }
                // The type chip appears only when a banner type is set, and the lowercase name
                // builds the translation key, so a stored "Fire" becomes cobblemon.type.fire.
                if (profile.bannerType.isNotBlank()) {
                    banner.row(padding = HdPadding.symmetric(5f, 1.5f),
                        background = HdBackground(HdColorSpec.Fixed(0x38000000), radius = 5f)) { tb ->
                        tb.text(
                            Component.translatable("cobblemon.type.${profile.bannerType.lowercase()}").string,
                            7.2f, HdTextLayout.Weight.BOLD,
                            HdColorSpec.Fixed(0xFFFFFFFF.toInt())
                        )
                    }
                }
            }

            // Cuerpo: identidad + favorito + bio.
            card.column(7f, padding = HdPadding.only(2f, 10f, 10f, 10f), width = HdSizeSpec.Fill) { body ->
                body.row(9f, HdAlign.CENTER, width = HdSizeSpec.Fill) { topRow ->
                    topRow.avatar(profile.uuid, profile.name, profile.skinUrl, 38f)
                    // Unlike the header, this name falls back in two steps: a blank effective name
                    // becomes fallbackName, and a blank fallbackName becomes the generic label.
                    topRow.column(2f, width = HdSizeSpec.Weight(1f)) { info ->
                        // Nombre visible; el handle @ solo si hay nombre personalizado.
                        val dn = profile.effectiveDisplayName.ifBlank {
                            fallbackName.ifBlank { SocialComponents.lang("profile") }
                        }
                        info.text(dn, 11.2f,
                            HdTextLayout.Weight.BOLD,
                            HdColorSpec.Token("text_dark"))
                        // The real account name is shown as a handle only when a custom display
                        // name hides it above.
                        if (profile.hasCustomDisplayName) {
                            info.text("@" + profile.name, 8f,
                                color = HdColorSpec.Token("text_dark_muted"))
                        }
                        // Estado; si esta vacio, la etiqueta base.
                        info.text(
                            profile.status?.ifBlank { SocialComponents.lang("trainer_role") }
                                ?: SocialComponents.lang("trainer_role"),
                            8.4f, HdTextLayout.Weight.MEDIUM,
                            HdColorSpec.Token("primary")
                        )
                    }
                    // Favorito con fondo tintado por el color del banner.
                    profile.favoriteSpecies?.let { fav ->
                        topRow.stack(
                            HdAlign.CENTER, HdAlign.CENTER,
                            width = HdSizeSpec.Fixed(48f), height = HdSizeSpec.Fixed(48f)
                        ) { pbox ->
                            background = HdBackground(
                                HdColorSpec.Fixed(
                                    HdColors.mix(theme.colors.headerNavy, bannerColor, 0.38f)),
                                radius = 9f, borderWidth = 0.8f,
                                borderColor = HdColorSpec.Fixed(0x44FFFFFF))
                            // This tooltip belongs to the favourite box and joins the favourite
                            // label with the translated species name.
                            tooltip = SocialComponents.lang("favorite_pokemon") + ": " +
                                SocialComponents.speciesName(fav)
                            // partnerModelState is shared with the favourite picker in the edit
                            // form; only one of the two is built at a time, because edit mode
                            // replaces the card.
                            pbox.pokemonView(fav, profile.favoriteAspects, 44f, partnerModelState)
                        }
                    }
                }

                // Bio con ajuste de linea a todo el ancho; placeholder si esta vacia.
                body.text(
                    profile.bio.ifBlank { SocialComponents.lang("no_bio") },
                    9f,
                    color = if (profile.bio.isBlank()) HdColorSpec.Token("text_dark_muted")
                    else HdColorSpec.Token("text_dark"),
                    wrap = true
                ) { width = HdSizeSpec.Fill }

                // Chips de contadores: cada uno navega a su pestana.
                body.row(4f, HdAlign.CENTER, padding = HdPadding.symmetric(4f, 5f),
                    width = HdSizeSpec.Fill,
                    background = HdBackground(HdColorSpec.Token("surface_alt"),
                        radius = 8f, borderWidth = 0.7f,
                        borderColor = HdColorSpec.Token("primary_border", 0.5f))) { stats ->
                    buildCounterChip(stats, profile.postCount.toString(),
                        SocialComponents.lang("posts_label"), activeTab == ProfileTab.POSTS) {
                        // Counter chips double as tab switches; the chip for the active tab gets
                        // the tinted background.
                        switchTab(ProfileTab.POSTS)
                    }
                    buildCounterChip(stats, profile.followerCount.toString(),
                        SocialComponents.lang("followers_label"), activeTab == ProfileTab.FOLLOWERS) {
                        // Switching to FOLLOWERS also triggers requestList, so the list tab can
                        // show its loading label until the data arrives.
                        switchTab(ProfileTab.FOLLOWERS)
                    }
                    buildCounterChip(stats, profile.followingCount.toString(),
                        SocialComponents.lang("following_label"), activeTab == ProfileTab.FOLLOWING) {
                        switchTab(ProfileTab.FOLLOWING)
                    }
                }

                // The player's own profile gets a full-width edit button that does the same as the
                // header icon; other profiles get the social action rows.
                if (isOwnProfile()) {
                    body.button(
                        SocialComponents.lang("edit_profile"), HdIconAtlas.Icon.EDIT,
                        ButtonNode.Variant.PRIMARY,
                        8.8f, 8f
                    ) {
                        width = HdSizeSpec.Fill
                        padding = HdPadding.symmetric(10f, 5f)
                        iconSizeDp = 10.5f
                        onClick = { playClickSound(); enterEditMode(profile) }
                    }
                } else {
                    buildOtherPlayerActions(body, profile)
                }
            }
        }
    }

    /**
     * Builds one clickable counter column that takes an equal share of the row width. Inside the
     * lambda, this.onClick is the node's click property and the bare onClick is the parameter, so
     * the explicit this keeps the handler from assigning to itself.
     */
    private fun buildCounterChip(
        parent: HdBuilder, value: String, label: String, active: Boolean, onClick: () -> Unit
    ) {
        parent.column(
            1f, HdAlign.CENTER,
            padding = HdPadding.symmetric(4f, 2f), width = HdSizeSpec.Weight(1f),
            background = if (active) HdBackground(
                HdColorSpec.Token("primary", 0.16f), radius = 6f) else null
        ) { col ->
            this.onClick = { playClickSound(); onClick() }
            col.text(value, 10.2f, HdTextLayout.Weight.BOLD,
                HdColorSpec.Token("text_dark"))
            col.text(label, 7.4f, color = HdColorSpec.Token("text_dark_muted"))
        }
    }

    /**
     * The first row is always built: follow, DM, an optional call button and mute. The second row
     * holds battle and trade, which need a mutual follow, the server capability and the target's
     * acceptInteractions flag.
     */
    private fun buildOtherPlayerActions(body: HdBuilder, profile: SocialProfileView) {
        val isFollowed = profile.isFollowedByMe
        val isMutual = profile.isMutualFollow
        // Server capabilities from the session decide which optional actions exist at all.
        val caps = SocialClientSession.capabilities
        body.row(5f, HdAlign.CENTER, width = HdSizeSpec.Fill) { row1 ->
            row1.button(
                if (isFollowed) "\u2713 " + SocialComponents.lang("feed_following")
                else "+ " + SocialComponents.lang("follow"),
                variant = if (isFollowed) ButtonNode.Variant.SURFACE else ButtonNode.Variant.PRIMARY,
                fontSizeDp = 8.4f, radius = 8f
            ) {
                width = HdSizeSpec.Weight(1f)
                padding = HdPadding.symmetric(8f, 4.5f)
                tooltip = Component.translatable(
                    if (isFollowed) "cobblemon_smartphone.tooltip.social_unfollow"
                    else "cobblemon_smartphone.tooltip.social_follow").string
                // Only the packet is sent; the label and variant change when a later build reads
                // an updated isFollowedByMe from the cache.
                onClick = {
                    playClickSound()
                    ToggleFollowPacket(targetUuid).sendToServer()
                }
            }
            // DM limitado por la privacidad del objetivo.
            val dmAllowed = !profile.dmMutualOnly || isMutual
            // dmAllowed is passed into the button call and also picks the tooltip; for example,
            // dmMutualOnly true without a mutual follow gives false and the mutual-only hint.
            row1.button(SocialComponents.lang("tab_dms"), HdIconAtlas.Icon.MESSAGE,
                ButtonNode.Variant.SURFACE, 8.4f, 8f, dmAllowed
            ) {
                width = HdSizeSpec.Weight(1f)
                padding = HdPadding.symmetric(8f, 4.5f)
                iconSizeDp = 10f
                tooltip = if (dmAllowed)
                    Component.translatable("cobblemon_smartphone.tooltip.social_open_conversation").string
                else SocialComponents.lang("dm_mutual_only_hint")
                onClick = {
                    playClickSound()
                    Minecraft.getInstance().setScreen(
                        DmThreadScreen(color, smartphoneStack,
                            profile.uuid, profile.effectiveDisplayName))
                }
            }
            // The call button exists only when the voice chat mod is present, calls are enabled by
            // the server, and the local player holds a smartphone.
            if (callAvailable()) {
                // Read once per build for the variant; the click handler checks CallState again so
                // it acts on the state at click time.
                val activeCall = CallState.isBusyWith(targetUuid)
                row1.button(
                    icon = HdIconAtlas.Icon.PHONE,
                    variant = if (activeCall) ButtonNode.Variant.DANGER else ButtonNode.Variant.SURFACE,
                    radius = 8f
                ) {
                    padding = HdPadding.all(4.5f)
                    iconSizeDp = 11f
                    // The tooltip offers ending the call either when a call with the target is
                    // busy or when an outgoing call to the target is in progress.
                    tooltip = Component.translatable(
                        if (activeCall || (CallState.status == CallStatus.OUTGOING &&
                                CallState.otherUuid == targetUuid))
                            "cobblemon_smartphone.tooltip.social_call_end"
                        else "cobblemon_smartphone.tooltip.social_call_start").string
                    // Hangs up if busy with the target and starts a call if idle; in any other
                    // call state, for example busy with a third player, the click sends nothing.
                    onClick = {
                        playClickSound()
                        if (CallState.isBusyWith(targetUuid)) {
                            CallActionPacket(CallActionPacket.Action.HANGUP, targetUuid).sendToServer()
                        } else if (CallState.isIdle()) {
                            CallActionPacket(CallActionPacket.Action.START, targetUuid).sendToServer()
                        }
                    }
                }
            }
            // Silenciar al jugador.
            val muted = MutedPlayers.contains(targetUuid)
            // The bell turns DANGER while the target is in the local mute list.
            row1.button(
                icon = HdIconAtlas.Icon.BELL,
                variant = if (muted) ButtonNode.Variant.DANGER else ButtonNode.Variant.SURFACE,
                radius = 8f
            ) {
                padding = HdPadding.all(4.5f)
                iconSizeDp = 11f
                tooltip = Component.translatable(
                    "cobblemon_smartphone.tooltip.social_mute_player").string
                // The local mute list is toggled first, and the value toggle returns goes into the
                // packet sent to the server.
                onClick = {
                    playClickSound()
                    MutePlayerPacket(targetUuid, MutedPlayers.toggle(targetUuid)).sendToServer()
                }
            }
        }

        // Interacciones (batalla / intercambio) con gating de mutuo + privacidad.
        val canBattle = isMutual && caps.battleEnabled && profile.acceptInteractions
        // Example: mutual follow, trading enabled on the server, battles disabled, interactions
        // accepted gives only a trade button in the second row.
        val canTrade = isMutual && caps.tradeEnabled && profile.acceptInteractions
        // When neither action is possible, the hint is shown only if a mutual follow exists, the
        // target refuses interactions and at least one of the two features is enabled; in every
        // other case the section stays empty.
        if (canBattle || canTrade) {
            body.row(5f, HdAlign.CENTER, width = HdSizeSpec.Fill) { row2 ->
                if (canBattle) {
                    row2.button(SocialComponents.lang("battle_action"), HdIconAtlas.Icon.SWORDS,
                        ButtonNode.Variant.SURFACE, 8.4f, 8f) {
                        width = HdSizeSpec.Weight(1f)
                        padding = HdPadding.symmetric(8f, 4.5f)
                        iconSizeDp = 10f
                        tooltip = Component.translatable(
                            "cobblemon_smartphone.tooltip.social_battle_challenge").string
                        onClick = {
                            playClickSound()
                            ChallengeBattlePacket(targetUuid).sendToServer()
                        }
                    }
                }
                if (canTrade) {
                    row2.button(SocialComponents.lang("trade_action"), HdIconAtlas.Icon.TRADE,
                        ButtonNode.Variant.SURFACE, 8.4f, 8f) {
                        width = HdSizeSpec.Weight(1f)
                        padding = HdPadding.symmetric(8f, 4.5f)
                        iconSizeDp = 10f
                        tooltip = Component.translatable(
                            "cobblemon_smartphone.tooltip.social_trade_challenge").string
                        onClick = {
                            playClickSound()
                            ChallengeTradePacket(targetUuid).sendToServer()
                        }
                    }
                }
            }
        } else if (isMutual && !profile.acceptInteractions &&
            (caps.battleEnabled || caps.tradeEnabled)) {
            body.text(SocialComponents.lang("interactions_private_hint"), 7.6f,
                color = HdColorSpec.Token("text_dark_muted"), align = HdAlign.CENTER) {
                width = HdSizeSpec.Fill
            }
        }
    }

    // ----------------------------------------------------------------- pestanas

    private fun buildTabBar(sb: HdBuilder, profile: SocialProfileView) {
        // Three pills cover the content tabs; the follower tabs have no pill and are opened from
        // the counters above.
        sb.row(
            4f, HdAlign.CENTER,
            padding = HdPadding.symmetric(4f, 4f),
            width = HdSizeSpec.Fill,
            background = HdBackground(
                HdColorSpec.Token("surface"), radius = 10f,
                borderWidth = 0.8f, borderColor = HdColorSpec.Token("primary_border")
            )
        ) { tb ->
            tb.pill(SocialComponents.lang("posts_label"), HdIconAtlas.Icon.FEED,
                activeTab == ProfileTab.POSTS,
                { playClickSound(); switchTab(ProfileTab.POSTS) })
            tb.pill(SocialComponents.lang("photos_tab"), HdIconAtlas.Icon.IMAGE,
                activeTab == ProfileTab.PHOTOS,
                { playClickSound(); switchTab(ProfileTab.PHOTOS) })
            tb.pill(SocialComponents.lang("team_stats_tab"), HdIconAtlas.Icon.SPARKLES,
                activeTab == ProfileTab.TEAM,
                { playClickSound(); switchTab(ProfileTab.TEAM) })
        }
    }

    // ------------------------------------------------------------------ tabs

    private fun buildPostsTab(sb: HdBuilder, profile: SocialProfileView, theme: SmartphoneTheme, photosOnly: Boolean) {
        // Posts come from the profile cache for this target; in photos mode only posts with a
        // photo remain, and the order of the cached list is kept.
        val posts = SocialProfileCache.getPosts(targetUuid).let { list ->
            if (photosOnly) list.filter { it.photo != null } else list
        }

        // The empty message and icon depend on the mode, and the return skips the card loop.
        if (posts.isEmpty()) {
            buildEmptyState(
                sb,
                if (photosOnly) HdIconAtlas.Icon.IMAGE else HdIconAtlas.Icon.FEED,
                if (photosOnly) SocialComponents.lang("no_photos")
                else SocialComponents.lang("no_posts_profile"))
            return
        }
        // La publicacion fijada se marca solo en el historial (no en la vista de
        // solo fotos); fijar solo es posible en el propio perfil.
        for (post in posts) {
            // Requires a positive pinned id, so a profile with pinnedPostId 0 marks nothing; in
            // photos mode nothing is marked either.
            val isPinned = !photosOnly && profile.pinnedPostId > 0L && post.id == profile.pinnedPostId
            // The handlers are passed by position: open detail, a null slot, like, open detail
            // again, delete, report, hashtag, poll vote, photo request, then the pinned flag and a
            // pin handler that exists only on the player's own profile.
            SocialComponents.buildPostCard(
                sb, post, theme.colors, postModelState,
                {
                    playClickSound()
                    Minecraft.getInstance().setScreen(
                        SocialPostDetailScreen(color, smartphoneStack, post))
                },
                null,
                {
                    playClickSound()
                    // Both caches are toggled so that the feed and the profile show the same like
                    // state before the server answers.
                    SocialFeedCache.toggleLikeLocally(post.id)
                    // The new state comes from the profile cache; when it returns null, the
                    // opposite of post.likedByMe is used, so a liked post sends false.
                    val liked = SocialProfileCache.toggleLikeLocally(targetUuid, post.id) ?: !post.likedByMe
                    LikePostPacket(post.id, liked).sendToServer()
                },
                {
                    playClickSound()
                    Minecraft.getInstance().setScreen(
                        SocialPostDetailScreen(color, smartphoneStack, post))
                },
                {
                    // Delete does nothing, not even the click sound, unless canDeletePost allows
                    // it for this post.
                    if (SocialComponents.canDeletePost(post)) {
                        playClickSound()
                        DeletePostPacket(post.id).sendToServer()
                    }
                },
                {
                    playClickSound()
                    // Reports always carry the same fixed reason text, and the player gets a local
                    // chat confirmation right after the packet is sent.
                    ReportContentPacket(ReportTargetType.POST, post.id, "Inappropriate content").sendToServer()
                    Minecraft.getInstance().player?.displayClientMessage(
                        Component.translatable("message.nbp.social.report_sent"), false)
                },
                { tag ->
                    playClickSound()
                    // The hashtag filter is stored in the feed cache before the feed screen opens,
                    // so that screen starts already filtered.
                    SocialFeedCache.setHashtag(tag)
                    Minecraft.getInstance().setScreen(
                        SocialScreen(color, smartphoneStack, initialTab = SocialScreen.Tab.FEED))
                },
                { idx ->
                    playClickSound()
                    // idx is the option index supplied by the post card's poll.
                    VotePollPacket(post.id, idx).sendToServer()
                },
                { photoId ->
                    playClickSound()
                    // Photo bytes are only requested here; showing them is left to the photo
                    // client and the post card.
                    SocialPhotoClient.request(photoId)
                },
                isPinned,
                if (isOwnProfile()) {
                    {
                        playClickSound()
                        // Only the post id is sent; which post is pinned on screen follows
                        // profile.pinnedPostId from the cache.
                        PinPostPacket(post.id).sendToServer()
                    }
                } else null
            )
        }
    }

    /**
     * Two cards: trainer statistics, then the team showcase with an optional detail box under the
     * grid for the selected tile.
     */
    private fun buildTeamAndStatsTab(sb: HdBuilder, profile: SocialProfileView, theme: SmartphoneTheme) {
        // Stats de entrenador como tarjetas.
        sb.card(7f, HdPadding.all(10f), 11f) { card ->
            card.row(5f, HdAlign.CENTER, width = HdSizeSpec.Fill) { hdr ->
                hdr.icon(HdIconAtlas.Icon.SPARKLES, 11f, HdColorSpec.Token("primary"))
                hdr.text(SocialComponents.lang("trainer_stats"), 9.2f,
                    HdTextLayout.Weight.BOLD, HdColorSpec.Token("text_dark"))
            }
            // A two-column grid holds four boxes, so it lays out as two rows of two.
            card.grid(2, 6f, 6f, width = HdSizeSpec.Fill) { grid ->
                buildStatBox(grid, SocialComponents.lang("stat_pokedex"),
                    "${profile.pokedexCaught} / ${profile.pokedexSeen}", HdColorSpec.Token("primary"))
                // Formats wins and losses as, for example, 12 and 3 into "12W - 3L".
                buildStatBox(grid, SocialComponents.lang("stat_battles"),
                    "${profile.battleWins}W - ${profile.battleLosses}L", HdColorSpec.Fixed(0xFFE34B4B.toInt()))
                buildStatBox(grid, SocialComponents.lang("stat_trades"),
                    "${profile.tradesCompleted}", HdColorSpec.Fixed(0xFF2EAD5B.toInt()))
                // One box shows two counts, shinies after a star and legendaries after a
                // four-pointed star.
                buildStatBox(grid, SocialComponents.lang("stat_shinies"),
                    "\u2605 ${profile.shiniesCaught}  \u2726 ${profile.legendariesCaught}",
                    HdColorSpec.Token("content_gold"))
            }
        }

        // Showcase de equipo con panel de detalle al seleccionar.
        sb.card(7f, HdPadding.all(10f), 11f) { card ->
            card.row(5f, HdAlign.CENTER, width = HdSizeSpec.Fill) { hdr ->
                hdr.icon(HdIconAtlas.Icon.STAR_FILLED, 11f,
                    HdColorSpec.Token("content_gold"))
                hdr.text(SocialComponents.lang("team_showcase"), 9.2f,
                    HdTextLayout.Weight.BOLD, HdColorSpec.Token("text_dark")) {
                    width = HdSizeSpec.Weight(1f)
                }
                if (isOwnProfile()) {
                    // Own profile only: syncs the team at once without entering edit mode.
                    hdr.button(SocialComponents.lang("sync_party"), HdIconAtlas.Icon.REFRESH,
                        ButtonNode.Variant.PRIMARY, 7.6f, 7f) {
                        padding = HdPadding.symmetric(6f, 3f)
                        iconSizeDp = 9f
                        // Resends every current profile value unchanged, with favourite -1 and
                        // team action 1, so only the showcase is refreshed from the party.
                        onClick = {
                            playClickSound()
                            UpdateProfilePacket(
                                profile.bio, -1,
                                profile.status, profile.bannerType, 1,
                                profile.showTeam, profile.acceptInteractions,
                                profile.dmMutualOnly, profile.displayName
                            ).sendToServer()
                        }
                    }
                }
            }

            // The player always sees their own team; other players see the private notice when
            // showTeam is off.
            if (!isOwnProfile() && !profile.showTeam) {
                card.text(SocialComponents.lang("team_private"), 8.6f,
                    color = HdColorSpec.Token("text_dark_muted"), align = HdAlign.CENTER) {
                    width = HdSizeSpec.Fill
                }
            } else if (profile.teamShowcase.isEmpty()) {
                card.text(SocialComponents.lang("team_empty"), 8.6f,
                    color = HdColorSpec.Token("text_dark_muted"), align = HdAlign.CENTER) {
                    width = HdSizeSpec.Fill
                }
            } else {
                // Three columns, so a full team of six fills two rows.
                card.grid(3, 5f, 5f, width = HdSizeSpec.Fill) { grid ->
                    profile.teamShowcase.forEachIndexed { index, mon ->
                        val selected = expandedTeamIndex == index
                        // Clicking a tile opens it, and clicking the open tile again closes it;
                        // the selected flag is captured at build time, which is enough because
                        // every click leads to a rebuild.
                        grid.column(
                            2f, HdAlign.CENTER,
                            padding = HdPadding.all(5f), width = HdSizeSpec.Fill,
                            background = HdBackground(
                                if (selected) HdColorSpec.Token("primary", 0.16f)
                                else HdColorSpec.Token("surface_alt"),
                                radius = 8f,
                                borderWidth = if (selected) 1.1f else 0.7f,
                                borderColor = if (selected) HdColorSpec.Token("primary")
                                else HdColorSpec.Token("primary_border")
                            )
                        ) { tile ->
                            onClick = {
                                playClickSound()
                                expandedTeamIndex = if (selected) null else index
                            }
                            // All tiles share one model state, so their floating animation moves
                            // in step.
                            tile.pokemonView(mon.species, mon.aspects, 36f, teamModelState)
                            // A nickname wins over the translated species name.
                            tile.text(mon.nickname ?: SocialComponents.speciesName(mon.species),
                                7.6f, HdTextLayout.Weight.BOLD,
                                HdColorSpec.Token("text_dark"), align = HdAlign.CENTER) {
                                width = HdSizeSpec.Fill
                            }
                            tile.text("Lv.${mon.level}", 7f,
                                color = HdColorSpec.Token("text_dark_muted"))
                        }
                    }
                }
                // getOrNull keeps a stale index from failing when the refreshed showcase is
                // shorter than before.
                expandedTeamIndex?.let { idx ->
                    profile.teamShowcase.getOrNull(idx)?.let { mon ->
                        SocialComponents.buildPokemonAttachmentBox(
                            card, mon, theme.colors, teamModelState, true)
                    }
                }
            }
        }
    }

    /**
     * Label above value; the accent colour is applied to the value only.
     */
    private fun buildStatBox(parent: HdBuilder, label: String, value: String, accent: HdColorSpec) {
        parent.column(
            2f, padding = HdPadding.symmetric(8f, 6f), width = HdSizeSpec.Fill,
            background = HdBackground(
                HdColorSpec.Token("surface_alt"), radius = 8f,
                borderWidth = 0.7f, borderColor = HdColorSpec.Token("primary_border", 0.5f))
        ) { box ->
            box.text(label, 7.4f, color = HdColorSpec.Token("text_dark_muted"))
            box.text(value, 9.8f, HdTextLayout.Weight.BOLD, accent)
        }
    }

    /**
     * Reads the cached follower or following list of the target; switchTab asked for it when the
     * tab was chosen.
     */
    private fun buildTrainerListTab(sb: HdBuilder, listType: RequestProfileListPacket.ListType) {
        val list = SocialProfileCache.getList(targetUuid, listType)
        if (list.isEmpty()) {
            // An empty list is told apart as still loading or really empty, so a new request does
            // not show "no followers" too early.
            val loading = SocialProfileCache.isListLoading(targetUuid, listType)
            buildEmptyState(
                sb,
                HdIconAtlas.Icon.USERS,
                if (loading) SocialComponents.lang("loading")
                else SocialComponents.lang(
                    if (listType == RequestProfileListPacket.ListType.FOLLOWERS)
                        "no_followers" else "no_following")
            )
            return
        }
        // Cache order is kept.
        for (trainer in list) buildTrainerSummaryCard(sb, trainer)
    }

    /**
     * Opening a listed trainer builds a new profile screen whose return lambda rebuilds this
     * profile with the same returnScreen. Back therefore walks the chain of visited profiles, and
     * each rebuilt screen starts again on POSTS because it is a new instance.
     */
    private fun buildTrainerSummaryCard(sb: HdBuilder, trainer: SocialTrainerSummary) {
        sb.card(
            padding = HdPadding.symmetric(9f, 7f),
            hoverHighlight = true,
            onClick = {
                playClickSound()
                Minecraft.getInstance().setScreen(
                    SocialProfileScreen(color, smartphoneStack, trainer.uuid, trainer.name) {
                        SocialProfileScreen(color, smartphoneStack, targetUuid, fallbackName, returnScreen)
                    })
            }
        ) { cb ->
            tooltip = Component.translatable(
                "cobblemon_smartphone.tooltip.social_view_profile").string
            // Row layout: avatar, name and status, an optional star for a mutual follow, and the
            // online dot at the end.
            cb.row(8f, HdAlign.CENTER, width = HdSizeSpec.Fill) { rb ->
                rb.avatar(trainer.uuid, trainer.name, trainer.skinUrl, 26f)
                rb.column(1f, width = HdSizeSpec.Weight(1f)) { tb ->
                    tb.row(4f, HdAlign.CENTER) { nameRow ->
                        nameRow.text(trainer.effectiveDisplayName, 10f,
                            HdTextLayout.Weight.BOLD, HdColorSpec.Token("text_dark"))
                        if (trainer.hasCustomDisplayName) {
                            nameRow.text("@" + trainer.name, 7.6f,
                                color = HdColorSpec.Token("text_dark_muted"))
                        }
                    }
                    tb.text(trainer.status?.ifBlank { SocialComponents.lang("trainer_role") }
                            ?: SocialComponents.lang("trainer_role"),
                        7.8f, color = HdColorSpec.Token("text_dark_muted"))
                }
                // Star only for mutual follows, using the same gold token as the showcase header.
                if (trainer.isMutualFollow) {
                    rb.icon(HdIconAtlas.Icon.STAR_FILLED, 10f,
                        HdColorSpec.Token("content_gold"))
                }
                // Same 7dp dot as the banner: the success token when online and fixed grey
                // otherwise.
                rb.column(
                    width = HdSizeSpec.Fixed(7f), height = HdSizeSpec.Fixed(7f),
                    background = HdBackground(
                        if (trainer.isOnline) HdColorSpec.Token("success")
                        else HdColorSpec.Fixed(0xFF94A3B8.toInt()), radius = 3.5f)
                ) {}
            }
        }
    }

    // ---------------------------------------------------- formulario de edicion

    private fun buildEditForm(sb: HdBuilder, profile: SocialProfileView, theme: SmartphoneTheme) {
        // Nombre para mostrar. El handle @ es solo lectura: NO se edita aqui.
        // Solo se ofrece si el servidor lo permite.
        sb.card(7f, HdPadding.all(10f), 11f) { card ->
            if (SocialClientSession.capabilities.allowCustomDisplayNames) {
                // The handle is shown next to the label as read-only context, since only the
                // display name can be edited.
                card.row(4f, HdAlign.CENTER, width = HdSizeSpec.Fill) { hdr ->
                    hdr.text(SocialComponents.lang("display_name"), 8.4f,
                        HdTextLayout.Weight.BOLD, HdColorSpec.Token("primary")) {
                        width = HdSizeSpec.Weight(1f)
                    }
                    hdr.text("@" + profile.name, 7.4f,
                        color = HdColorSpec.Token("text_dark_muted"))
                }
                // maxLength limits typing; saveProfile still runs the value through
                // sanitizeDisplayName. When this input is hidden, the value seeded by
                // enterEditMode is sent.
                card.textInput(
                    DISPLAY_NAME_INPUT_ID,
                    SocialComponents.lang("display_name_placeholder"),
                    maxLength = SocialProfile.MAX_DISPLAY_NAME_LENGTH) {
                    width = HdSizeSpec.Fill
                    fontSizeDp = 9f
                    padding = HdPadding.symmetric(8f, 5.5f)
                }
                // The hint wraps to the full card width.
                card.text(SocialComponents.lang("display_name_hint"), 7.2f,
                    color = HdColorSpec.Token("text_dark_muted"), wrap = true) {
                    width = HdSizeSpec.Fill
                }
                card.divider(0.6f, HdColorSpec.Token("primary_border", 0.35f))
            }

            card.text(SocialComponents.lang("edit_bio"), 8.4f,
                HdTextLayout.Weight.BOLD, HdColorSpec.Token("primary"))
            // Bio limited to MAX_BIO_LENGTH while typing, and trimmed and cut again on save.
            card.textInput(
                BIO_INPUT_ID,
                SocialComponents.lang("bio_placeholder"),
                maxLength = SocialProfile.MAX_BIO_LENGTH) {
                width = HdSizeSpec.Fill
                fontSizeDp = 9f
                padding = HdPadding.symmetric(8f, 5.5f)
            }

            card.divider(0.6f, HdColorSpec.Token("primary_border", 0.35f))
            card.text(SocialComponents.lang("trainer_status"), 8.4f,
                HdTextLayout.Weight.BOLD, HdColorSpec.Token("primary"))
            // The status input has the same shape as the bio input, with its own length limit.
            card.textInput(
                STATUS_INPUT_ID,
                SocialComponents.lang("status_placeholder"),
                maxLength = SocialProfile.MAX_STATUS_LENGTH) {
                width = HdSizeSpec.Fill
                fontSizeDp = 9f
                padding = HdPadding.symmetric(8f, 5.5f)
            }
            // Presets de estado.
            card.flowRow(4f, 4f, width = HdSizeSpec.Fill) { presets ->
                for (key in STATUS_PRESET_KEYS) {
                    // Each preset is a translated label, so the text put into the status field
                    // follows the client language.
                    val preset = SocialComponents.lang(key)
                    presets.button(preset, variant = ButtonNode.Variant.SURFACE,
                        fontSizeDp = 7.4f, radius = 6f) {
                        padding = HdPadding.symmetric(6f, 2.5f)
                        // Replaces the status text with the preset, cut to the status limit, and
                        // moves the cursor to the end so further typing appends.
                        onClick = {
                            playClickSound()
                            val state = stateStore.input(STATUS_INPUT_ID)
                            state.text = preset.take(SocialProfile.MAX_STATUS_LENGTH)
                            state.cursor = state.text.length
                        }
                    }
                }
            }
        }

        // Banner chips: one default chip, then one chip per type coloured with its type colour.
        sb.card(6f, HdPadding.all(10f), 11f) { card ->
            card.text(SocialComponents.lang("banner_theme"), 8.4f,
                HdTextLayout.Weight.BOLD, HdColorSpec.Token("primary"))
            // Selection is shown only by a thicker white border, 1.4 against 0.5.
            card.flowRow(4f, 4f, width = HdSizeSpec.Fill) { flow ->
                flow.row(
                    padding = HdPadding.symmetric(6f, 3f),
                    background = HdBackground(
                        HdColorSpec.Token("primary"), radius = 6f,
                        borderWidth = if (editBannerType.isBlank()) 1.4f else 0.5f,
                        borderColor = if (editBannerType.isBlank()) HdColorSpec.Fixed(0xFFFFFFFF.toInt())
                        else HdColorSpec.Fixed(0x33000000))
                ) { chip ->
                    onClick = { playClickSound(); editBannerType = "" }
                    chip.text(SocialComponents.lang("banner_default"), 7.2f,
                        HdTextLayout.Weight.BOLD, HdColorSpec.Fixed(0xFFFFFFFF.toInt()))
                }
                // BANNER_TYPES holds eighteen lowercase names, the same form the card uses to
                // build translation keys.
                for (type in BANNER_TYPES) {
                    // A case-insensitive compare lets a stored value such as "Fire" still mark the
                    // fire chip.
                    val selected = editBannerType.equals(type, ignoreCase = true)
                    flow.row(
                        padding = HdPadding.symmetric(6f, 3f),
                        background = HdBackground(
                            HdColorSpec.Fixed(PokeInfoDetailScreen.typeColor(type)),
                            radius = 6f,
                            borderWidth = if (selected) 1.4f else 0.5f,
                            borderColor = if (selected) HdColorSpec.Fixed(0xFFFFFFFF.toInt())
                            else HdColorSpec.Fixed(0x33000000))
                    ) { chip ->
                        onClick = { playClickSound(); editBannerType = type }
                        chip.text(Component.translatable("cobblemon.type.$type").string,
                            7.2f, HdTextLayout.Weight.BOLD,
                            HdColorSpec.Fixed(0xFFFFFFFF.toInt()))
                    }
                }
            }
        }

        // Pokemon favorito: limpiar o elegir desde el equipo actual.
        sb.card(6f, HdPadding.all(10f), 11f) { card ->
            card.row(6f, HdAlign.CENTER, width = HdSizeSpec.Fill) { hdr ->
                hdr.text(SocialComponents.lang("favorite_pokemon"), 8.4f,
                    HdTextLayout.Weight.BOLD, HdColorSpec.Token("primary")) {
                    width = HdSizeSpec.Weight(1f)
                }
                // Clear is shown active only after it was pressed in this session; -2 marks the
                // favourite for removal on save.
                val clearActive = editFavoriteSlot == -2
                hdr.button(SocialComponents.lang("clear_partner"),
                    variant = if (clearActive) ButtonNode.Variant.DANGER else ButtonNode.Variant.SURFACE,
                    fontSizeDp = 7.4f, radius = 6f) {
                    padding = HdPadding.symmetric(6f, 2.5f)
                    onClick = {
                        playClickSound()
                        editFavoriteSlot = -2
                    }
                }
            }
            // Reads the local Cobblemon party, not the profile, so the picker reflects the current
            // party.
            val party = CobblemonClient.storage.party.slots
            card.grid(3, 5f, 5f, width = HdSizeSpec.Fill) { grid ->
                for (index in 0 until 6) {
                    // The grid always has six tiles; getOrNull turns missing or empty slots into
                    // null.
                    val mon = party.getOrNull(index)
                    val selected = editFavoriteSlot == index
                    grid.column(
                        2f, HdAlign.CENTER, HdAlign.CENTER,
                        HdPadding.all(5f), HdSizeSpec.Fill,
                        background = HdBackground(
                            if (selected) HdColorSpec.Token("primary", 0.18f)
                            else HdColorSpec.Token("surface_alt"),
                            radius = 8f,
                            borderWidth = if (selected) 1.2f else 0.7f,
                            borderColor = if (selected) HdColorSpec.Token("primary")
                            else HdColorSpec.Token("primary_border")
                        )
                    ) { tile ->
                        if (mon != null) {
                            // Only filled slots get a click handler, so an empty tile cannot be
                            // chosen as favourite.
                            onClick = {
                                playClickSound()
                                editFavoriteSlot = index
                            }
                            // The species is passed by its resource identifier string, the same
                            // form the profile view uses for its species.
                            tile.pokemonView(mon.species.resourceIdentifier.toString(), mon.aspects,
                                34f, partnerModelState)
                            tile.text(mon.nickname?.string ?: mon.species.name, 7.4f,
                                HdTextLayout.Weight.BOLD,
                                HdColorSpec.Token("text_dark"), align = HdAlign.CENTER) {
                                width = HdSizeSpec.Fill
                            }
                        } else {
                            // Placeholder for an empty party slot.
                            tile.text("-", 9f, color = HdColorSpec.Token("text_dark_muted"))
                        }
                    }
                }
            }
        }

        // Equipo visible: tomar el party actual o vaciarlo manualmente.
        sb.card(6f, HdPadding.all(10f), 11f) { card ->
            card.text(SocialComponents.lang("team_showcase"), 8.4f,
                HdTextLayout.Weight.BOLD, HdColorSpec.Token("primary"))
            // Two buttons that act as mutually exclusive toggles on editSyncTeamAction.
            card.row(6f, width = HdSizeSpec.Fill) { row ->
                row.button(
                    SocialComponents.lang("sync_party"), HdIconAtlas.Icon.REFRESH,
                    if (editSyncTeamAction == 1) ButtonNode.Variant.PRIMARY
                    else ButtonNode.Variant.SURFACE,
                    8f, 7f
                ) {
                    width = HdSizeSpec.Weight(1f)
                    padding = HdPadding.symmetric(7f, 4f)
                    iconSizeDp = 9.5f
                    // For example, pressing sync gives 1, pressing it again gives 0, and pressing
                    // clear afterwards gives -1.
                    onClick = {
                        playClickSound()
                        editSyncTeamAction = if (editSyncTeamAction == 1) 0 else 1
                    }
                }
                row.button(
                    SocialComponents.lang("clear_team"), HdIconAtlas.Icon.TRASH,
                    if (editSyncTeamAction == -1) ButtonNode.Variant.DANGER
                    else ButtonNode.Variant.SURFACE,
                    8f, 7f
                ) {
                    width = HdSizeSpec.Weight(1f)
                    padding = HdPadding.symmetric(7f, 4f)
                    iconSizeDp = 9.5f
                    // Pressing clear while sync is active replaces 1 with -1 instead of combining
                    // them.
                    onClick = {
                        playClickSound()
                        editSyncTeamAction = if (editSyncTeamAction == -1) 0 else -1
                    }
                }
            }
        }

        // Controles de privacidad.
        sb.card(7f, HdPadding.all(10f), 11f) { card ->
            card.text(SocialComponents.lang("privacy_section"), 8.4f,
                HdTextLayout.Weight.BOLD, HdColorSpec.Token("primary"))
            // Each switch changes only the local copy; nothing goes to the server until
            // saveProfile.
            buildPrivacyToggle(card, SocialComponents.lang("privacy_show_team"),
                SocialComponents.lang("privacy_show_team_desc"), editShowTeam) {
                playClickSound(); editShowTeam = it
            }
            card.divider(0.6f, HdColorSpec.Token("primary_border", 0.35f))
            buildPrivacyToggle(card, SocialComponents.lang("privacy_interactions"),
                SocialComponents.lang("privacy_interactions_desc"), editAcceptInteractions) {
                playClickSound(); editAcceptInteractions = it
            }
            card.divider(0.6f, HdColorSpec.Token("primary_border", 0.35f))
            buildPrivacyToggle(card, SocialComponents.lang("privacy_dm_mutual"),
                SocialComponents.lang("privacy_dm_mutual_desc"), editDmMutualOnly) {
                playClickSound(); editDmMutualOnly = it
            }
        }

        // Cancel and Save share the row with equal weights.
        sb.row(6f, width = HdSizeSpec.Fill) { actions ->
            actions.button(SocialComponents.lang("cancel"), variant = ButtonNode.Variant.SURFACE,
                fontSizeDp = 8.8f, radius = 8f) {
                width = HdSizeSpec.Weight(1f)
                padding = HdPadding.symmetric(10f, 5.5f)
                // Cancel only leaves edit mode; the inputs and edit fields keep their values until
                // enterEditMode overwrites them.
                onClick = { playClickSound(); editing = false }
            }
            actions.button(SocialComponents.lang("save_bio"), HdIconAtlas.Icon.CHECK,
                ButtonNode.Variant.PRIMARY, 8.8f, 8f) {
                width = HdSizeSpec.Weight(1f)
                padding = HdPadding.symmetric(10f, 5.5f)
                iconSizeDp = 10.5f
                // Same handler as the header save button.
                onClick = { saveProfile() }
            }
        }
    }

    /**
     * Title and wrapped description fill the left side, and the switch sits at the right edge.
     */
    private fun buildPrivacyToggle(parent: HdBuilder, title: String, subtitle: String, checked: Boolean,
                                   onToggle: (Boolean) -> Unit) {
        parent.row(8f, HdAlign.CENTER, width = HdSizeSpec.Fill) { row ->
            row.column(1f, width = HdSizeSpec.Weight(1f)) { col ->
                col.text(title, 8.8f, HdTextLayout.Weight.BOLD,
                    HdColorSpec.Token("text_dark"))
                col.text(subtitle, 7.2f, color = HdColorSpec.Token("text_dark_muted"),
                    wrap = true) { width = HdSizeSpec.Fill }
            }
            // The switch reports the new value through onToggle; the caller stores it in its edit
            // field.
            row.switch(checked = checked, onToggle = onToggle)
        }
    }

    // ---------------------------------------------------------------- helpers

    private fun enterEditMode(profile: SocialProfileView) {
        // Resets the favourite and team action to "no change" and copies banner and privacy values
        // from the profile, so each edit session starts from what the server last sent.
        editing = true
        editFavoriteSlot = -1
        editBannerType = profile.bannerType
        editSyncTeamAction = 0
        editShowTeam = profile.showTeam
        editAcceptInteractions = profile.acceptInteractions
        editDmMutualOnly = profile.dmMutualOnly

        // The inputs live in stateStore under fixed ids, so the text survives the rebuilds between
        // entering edit mode and saving.
        stateStore.input(DISPLAY_NAME_INPUT_ID).apply {
            text = profile.displayName
            cursor = text.length
        }

        stateStore.input(BIO_INPUT_ID).apply {
            text = profile.bio
            cursor = text.length
        }
        stateStore.input(STATUS_INPUT_ID).apply {
            text = profile.status
            cursor = text.length
        }
    }

    /**
     * Reads the three inputs and sends all edit fields in one UpdateProfilePacket, then leaves
     * edit mode right away without waiting for the server.
     */
    private fun saveProfile() {
        playClickSound()
        // The display name is read even when its input is hidden, in which case it is the value
        // enterEditMode copied from the profile.
        val displayName = SocialProfile.sanitizeDisplayName(stateStore.getInputText(DISPLAY_NAME_INPUT_ID))
        // Trimmed first, then cut: a bio with leading spaces loses them before the length limit is
        // applied.
        val bio = stateStore.getInputText(BIO_INPUT_ID).trim().take(SocialProfile.MAX_BIO_LENGTH)
        val status = stateStore.getInputText(STATUS_INPUT_ID).trim().take(SocialProfile.MAX_STATUS_LENGTH)
        // The argument order matches the sync-only request in the team tab: bio, favourite,
        // status, banner, team action, the three privacy flags, display name.
        UpdateProfilePacket(
            bio, editFavoriteSlot, status, editBannerType, editSyncTeamAction,
            editShowTeam, editAcceptInteractions, editDmMutualOnly, displayName
        ).sendToServer()
        // The view returns to the card, which shows the cached profile until an updated one
        // arrives.
        editing = false
    }

    /**
     * The only place activeTab changes.
     */
    private fun switchTab(tab: ProfileTab) {
        activeTab = tab
        // Cleared so that an index from one team view is never reused later.
        expandedTeamIndex = null
        when (tab) {
            // Each switch to a follower tab asks again, so the lists are refreshed on every visit.
            ProfileTab.FOLLOWERS -> SocialProfileCache.requestList(
                targetUuid, RequestProfileListPacket.ListType.FOLLOWERS)
            ProfileTab.FOLLOWING -> SocialProfileCache.requestList(
                targetUuid, RequestProfileListPacket.ListType.FOLLOWING)
            else -> {}
        }
    }

    /**
     * All three conditions must hold; a missing player makes the smartphone check null, so the
     * result is false.
     */
    private fun callAvailable(): Boolean =
        VoiceChatBridge.isModPresent() && SocialClientSession.capabilities.callsEnabled &&
            Minecraft.getInstance().player?.let { SmartphoneHelper.getSmartphone(it) } != null

    /**
     * A centred icon bubble above a message, padded 44dp vertically so it sits in the middle of
     * the scroll area.
     */
    private fun buildEmptyState(sb: HdBuilder, icon: HdIconAtlas.Icon, message: String) {
        sb.column(
            8f,
            HdAlign.CENTER, HdAlign.CENTER,
            HdPadding.symmetric(vertical = 44f),
            HdSizeSpec.Fill
        ) { eb ->
            eb.column(
                padding = HdPadding.all(10f),
                background = HdBackground(HdColorSpec.Fixed(0x22FFFFFF), radius = 20f)
            ) { ib ->
                ib.icon(icon, 18f, HdColorSpec.Token("text_primary"))
            }
            eb.text(message, 9.6f, HdTextLayout.Weight.MEDIUM,
                HdColorSpec.Token("text_primary"), align = HdAlign.CENTER)
        }
    }

    /**
     * Input ids and fixed option lists shared by the edit form, enterEditMode and saveProfile.
     */
    companion object {
        /**
         * The three ids must match between enterEditMode, the textInput calls and saveProfile, or
         * the saved text would come from another slot.
         */
        private const val DISPLAY_NAME_INPUT_ID = "profile_edit_display_name"
        private const val BIO_INPUT_ID = "profile_edit_bio"
        private const val STATUS_INPUT_ID = "profile_edit_status"

        /**
         * Language keys resolved through SocialComponents.lang, so the buttons show translated
         * presets.
         */
        private val STATUS_PRESET_KEYS = listOf(
            "status_preset_trades", "status_preset_battle",
            "status_preset_shiny", "status_preset_breeding",
            "status_preset_exploring"
        )
        /**
         * Lowercase type names used both as stored banner values and inside cobblemon.type
         * translation keys.
         */
        private val BANNER_TYPES = listOf(
            "fire", "water", "grass", "electric", "ice", "fighting", "poison", "ground",
            "flying", "psychic", "bug", "rock", "ghost", "dragon", "dark", "steel", "fairy", "normal"
        )
    }
}
