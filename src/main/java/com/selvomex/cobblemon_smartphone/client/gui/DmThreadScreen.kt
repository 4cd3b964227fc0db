/*
 * Shows a phone-screen conversation with one other player and lets the user send text, open the
 * profile, follow, challenge, mute and call that player. `init` opens the thread in
 * `SocialDmCache` and requests the profile. `removed` closes the thread. `buildContent` reads the
 * profile, message, call and mute caches afresh on every build. Sending is a round trip: `send`
 * stores a request id and posts `SendDmPacket`, then each `render` polls `SocialMutationState`
 * through `consumeSendResult`. A success clears the draft and starts the cooldown; a failure only
 * shows a status message. The input key `dm_input_$otherUuid` ties the text field, the attach
 * button and the send logic together, so every use of it must stay identical.
 */
package com.selvomex.cobblemon_smartphone.client.gui

import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.selvomex.cobblemon_smartphone.client.social.CallState
import com.selvomex.cobblemon_smartphone.client.social.MutedPlayers
import com.selvomex.cobblemon_smartphone.client.social.SocialClientSession
import com.selvomex.cobblemon_smartphone.client.social.SocialDmCache
import com.selvomex.cobblemon_smartphone.client.social.SocialMutationState
import com.selvomex.cobblemon_smartphone.client.social.SocialPhotoClient
import com.selvomex.cobblemon_smartphone.client.social.SocialProfileCache
import com.selvomex.cobblemon_smartphone.client.ui.hd.ButtonNode
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdAlign
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdBackground
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdBuilder
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdCanvas
import com.selvomex.cobblemon_smartphone.client.ui.hd.HdColorSpec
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
import com.selvomex.cobblemon_smartphone.network.packet.MutePlayerPacket
import com.selvomex.cobblemon_smartphone.network.packet.SendDmPacket
import com.selvomex.cobblemon_smartphone.network.packet.SocialMutationResultPacket
import com.selvomex.cobblemon_smartphone.network.packet.ToggleFollowPacket
import com.selvomex.cobblemon_smartphone.social.CallStatus
import com.selvomex.cobblemon_smartphone.social.DmMessage
import com.selvomex.cobblemon_smartphone.theme.SmartphoneTheme
import com.selvomex.cobblemon_smartphone.util.SmartphoneHelper

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.UUID

import net.minecraft.client.Minecraft
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.network.chat.Component
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.item.ItemStack

/**
 * `otherName` is only a fallback label; the header prefers the profile's display name or the
 * cache's thread name when they are not blank.
 */
class DmThreadScreen(
    color: SmartphoneColor,
    smartphoneStack: ItemStack? = null,
    private val otherUuid: UUID,
    private val otherName: String,
) : HdPhoneScreen(color, smartphoneStack, Component.literal("Direct Message")) {

    /**
     * Epoch milliseconds of the last successful send. The initial 0 makes the elapsed time huge,
     * so no cooldown applies until a send succeeds.
     */
    private var lastSendTime = 0L
    /**
     * Non-null while a send waits for its server result. It blocks `send`, disables the send
     * button, and is cleared only by `consumeSendResult`.
     */
    private var pendingRequestId: Long? = null
    /** Fine dell'avviso temporaneo "offline" sulla chiamata verso questo giocatore. */
    private var callNoticeUntil = 0L
    /**
     * One floating state shared by every Pokémon attachment box in this thread.
     */
    private val pokemonModelState = FloatingState()

    override val viewportMode: HdPhoneScreen.ViewportMode = HdPhoneScreen.ViewportMode.Large

    /** Cooldown letto dalle capability della sessione social. */
    private fun getMessageCooldownSec(): Int =
        SocialClientSession.capabilities.messageCooldownSeconds

    /** False for the player's own thread, which gets no follow/battle/trade UI. */
    private fun isOtherPlayer(): Boolean =
        Minecraft.getInstance().player?.uuid != otherUuid

    /**
     * The thread is opened only when the cache has a different player's thread (or none) open. The
     * input state is fetched under the same per-player key the text field uses, so each
     * conversation keeps its own draft.
     */
    override fun init() {
        super.init()
        // Open thread via cache
        if (SocialDmCache.openThreadWith != otherUuid) {
            SocialDmCache.openThread(otherUuid, otherName)
        }
        // Profile is needed for follow/battle/trade action states; skipped for the player's own thread.
        if (isOtherPlayer()) {
            SocialProfileCache.request(otherUuid)
        }
        stateStore.input("dm_input_$otherUuid")
    }

    override fun removed() {
        // Replacing this screen (back, profile, compose) also triggers this, so the cache thread
        // is closed even when the user only steps away. The new screen's `init` reopens it.
        SocialDmCache.closeThread()
        super.removed()
    }

    /**
     * Back always leads to the social screen with the DMs tab selected, not to whichever screen
     * opened this one.
     */
    override fun onBackPressed() {
        Minecraft.getInstance().setScreen(
            SocialScreen(color, smartphoneStack, startOnDms = true)
        )
    }

    /** Mostra per qualche secondo l'avviso "offline" se la chiamata riguarda questo giocatore. */
    fun showCallOffline(targetUuid: UUID) {
        // Calls aimed at other players are ignored. The notice stays visible while the current
        // time is before this deadline, for example until 3 seconds after the call.
        if (targetUuid == otherUuid) callNoticeUntil = System.currentTimeMillis() + CALL_NOTICE_DURATION_MS
    }

    override fun render(guiGraphics: GuiGraphics, mouseX: Int, mouseY: Int, delta: Float) {
        // Polling before `super.render` means the cleared input and the new cooldown are already
        // in place when the base class goes on to render.
        consumeSendResult()
        super.render(guiGraphics, mouseX, mouseY, delta)
    }

    override fun buildContent(theme: SmartphoneTheme, builder: HdBuilder) {
        // The name falls back in three steps: the profile's effective display name if non-blank,
        // else the cache's thread name if non-blank, else `otherName`. While the profile is still
        // loading, the header therefore shows the cached or passed-in name.
        val otherProfile = SocialProfileCache.getProfile(otherUuid)
        val displayName = otherProfile?.effectiveDisplayName?.takeIf { it.isNotBlank() }
            ?: SocialDmCache.currentThreadName.ifBlank { otherName }
        // The @handle is shown only when the player has a custom display name. Otherwise the
        // subtitle repeats the DMs tab label.
        val headerSubtitle = if (otherProfile?.hasCustomDisplayName == true) {
            "@${otherProfile.name}"
        } else {
            SocialComponents.lang("tab_dms")
        }

        builder.appHeader(
            title = displayName,
            subtitle = headerSubtitle,
            icon = HdIconAtlas.Icon.MESSAGE,
            accent = HdColorSpec.Token("primary"),
        ) { hb ->
            hb.button(icon = HdIconAtlas.Icon.USER, variant = ButtonNode.Variant.SURFACE, radius = 9f) {
                padding = HdPadding.all(4.5f); iconSizeDp = 11f
                tooltip = Component.translatable("cobblemon_smartphone.tooltip.social_view_profile").string
                onClick = {
                    playClickSound()
                    Minecraft.getInstance().setScreen(
                        SocialProfileScreen(color, smartphoneStack, otherUuid, displayName) {
                            // The return factory rebuilds this screen with `displayName` as
                            // `otherName`, so after visiting the profile the fallback name is
                            // whatever the header showed at click time.
                            DmThreadScreen(color, smartphoneStack, otherUuid, displayName)
                        }
                    )
                }
            }
            // The call button appears only when `callAvailable` holds, which is checked again on
            // every build.
            if (callAvailable()) {
                val activeCall = CallState.isBusyWith(otherUuid)
                // The tooltip switches to "end" both for an active call and for an outgoing call
                // to this player. The label and variant depend only on `isBusyWith`.
                val callTipKey = if (activeCall ||
                    (CallState.status == CallStatus.OUTGOING && CallState.otherUuid == otherUuid)
                ) "social_call_end" else "social_call_start"
                hb.button(
                    label = if (activeCall) "END" else "CALL",
                    icon = HdIconAtlas.Icon.PHONE,
                    variant = if (activeCall) ButtonNode.Variant.DANGER else ButtonNode.Variant.SURFACE,
                    fontSizeDp = 8f,
                    radius = 8f,
                ) {
                    padding = HdPadding.symmetric(7f, 3.5f); iconSizeDp = 10f
                    tooltip = Component.translatable("cobblemon_smartphone.tooltip.$callTipKey").string
                    onClick = { playClickSound(); onCallButton() }
                }
            }
            // The mute state is read on every build, so the bell turns DANGER right after a toggle
            // without a server reply.
            val muted = MutedPlayers.contains(otherUuid)
            hb.button(
                icon = HdIconAtlas.Icon.BELL,
                variant = if (muted) ButtonNode.Variant.DANGER else ButtonNode.Variant.SURFACE,
                radius = 9f,
            ) { padding = HdPadding.all(4.5f); iconSizeDp = 11f
                tooltip = Component.translatable("cobblemon_smartphone.tooltip.social_mute_player").string
                // `MutedPlayers.toggle` flips the local state first, and its return value is what
                // the packet carries.
                onClick = { playClickSound(); MutePlayerPacket(otherUuid, MutedPlayers.toggle(otherUuid)).sendToServer() }
            }
        }

        // Follow, battle and trade controls are omitted for the player's own thread.
        if (isOtherPlayer()) {
            buildActionBar(builder)
        }
        builder.divider(thickness = 0.8f, color = HdColorSpec.Fixed(0x2EFFFFFF))

        // Notice "offline" effimero
        if (System.currentTimeMillis() < callNoticeUntil) {
            // The notice is re-checked only when content is rebuilt, so it disappears on the first
            // build after the deadline passes.
            builder.row(mainAlign = HdAlign.CENTER, padding = HdPadding.symmetric(8f, 4f), width = HdSizeSpec.Fill,
                background = HdBackground(HdColorSpec.Fixed(0xE62B3548.toInt()))) { nb ->
                nb.text(Component.translatable("message.nbp.social.call_offline").string, 8.6f,
                    weight = HdTextLayout.Weight.MEDIUM, color = HdColorSpec.Token("text_primary"), align = HdAlign.CENTER)
            }
        }

        // Messages scroll area
        val messages = SocialDmCache.messages()
        // The callback asks the cache for older messages. `anchorBottom` is set on the scroll node
        // this call returns, after the block has built the children.
        builder.scroll(
            id = "dm_thread_scroll_$otherUuid",
            gap = 6f,
            padding = HdPadding.symmetric(7f, 6f),
            onNearBottom = { SocialDmCache.loadOlder() },
        ) { sb ->
            if (messages.isEmpty()) {
                sb.column(gap = 8f, align = HdAlign.CENTER, mainAlign = HdAlign.CENTER,
                    padding = HdPadding.symmetric(vertical = 64f), width = HdSizeSpec.Fill) { eb ->
                    eb.text(SocialComponents.lang("no_messages"), 9.8f, color = HdColorSpec.Token("text_primary"), align = HdAlign.CENTER)
                }
            } else {
                // Bubbles follow the cache's list order; no sorting happens here.
                for (msg in messages) buildMessageBubble(sb, msg, theme)
            }
        }.apply { anchorBottom = true }

        // Input bar
        builder.column(
            padding = HdPadding.only(bottom = 7f, left = 7f, right = 7f, top = 3f),
            width = HdSizeSpec.Fill,
        ) { wrap ->
            wrap.row(gap = 5f, align = HdAlign.CENTER,
                padding = HdPadding.all(5f),
                width = HdSizeSpec.Fill,
                background = HdBackground(
                    color = HdColorSpec.Token("surface", 0.85f), radius = 12f,
                    borderColor = HdColorSpec.Token("primary_border"), borderWidth = 2f,
                    shadowColor = HdColorSpec.Fixed(0x28000000), shadowBlur = 6f,
                )) { ib ->
                ib.button(icon = HdIconAtlas.Icon.PLUS, variant = ButtonNode.Variant.SURFACE, radius = 8f) {
                    padding = HdPadding.all(5f); iconSizeDp = 11.5f
                    tooltip = SocialComponents.lang("attach_pokemon")
                    // The compose screen receives the current draft so the typed text carries
                    // over. It gets `otherName` rather than the resolved display name.
                    onClick = {
                        playClickSound()
                        val cur = stateStore.getInputText("dm_input_$otherUuid")
                        Minecraft.getInstance().setScreen(
                            SocialComposeScreen(color, smartphoneStack, draft = cur,
                                dmTargetUuid = otherUuid, dmTargetName = otherName)
                        )
                    }
                }
                // The length limit comes from the session capabilities on each build. Pressing
                // submit goes through the same guards as the send button.
                ib.textInput(
                    inputId = "dm_input_$otherUuid",
                    placeholder = "Message...",
                    maxLength = SocialClientSession.capabilities.maxMessageLength,
                    onSubmit = { send() },
                ) {
                    width = HdSizeSpec.Weight(1f)
                    fontSizeDp = 9.2f
                    padding = HdPadding.symmetric(8f, 5f)
                }
                val onCd = isOnCooldown()
                // Sending needs a non-blank draft and no request in flight. Whitespace-only text
                // keeps the button disabled, matching the trim in `send`.
                val canSend = stateStore.getInputText("dm_input_$otherUuid").isNotBlank() && pendingRequestId == null
                if (onCd) {
                    // During the cooldown a disabled button shows the remaining whole seconds in
                    // place of the send icon.
                    ib.button(label = "${remainingCooldownSec()}s", variant = ButtonNode.Variant.PRIMARY,
                        fontSizeDp = 8.4f, radius = 8f, enabled = false) {
                        padding = HdPadding.symmetric(8f, 5f)
                    }
                } else {
                    ib.button(icon = HdIconAtlas.Icon.SEND, variant = ButtonNode.Variant.PRIMARY,
                        radius = 8f, enabled = canSend,
                    ) { padding = HdPadding.symmetric(8f, 5f); iconSizeDp = 11.5f
                        tooltip = Component.translatable("cobblemon_smartphone.tooltip.social_send").string
                        onClick = { send() }
                    }
                }
            }
        }
    }

    /**
     * With no profile loaded yet the defaults are: not following, not mutual, accepts
     * interactions. Mutual follow is false, so battle and trade stay hidden until the profile
     * arrives. Battle or trade also needs a mutual follow, the target's consent and the matching
     * server capability.
     */
    private fun buildActionBar(builder: HdBuilder) {
        val profile = SocialProfileCache.getProfile(otherUuid)
        val isMutualFollow = profile?.isMutualFollow ?: false
        val isFollowed = profile?.isFollowedByMe ?: false
        val acceptsInteractions = profile?.acceptInteractions ?: true
        val canBattle = isMutualFollow && acceptsInteractions && SocialClientSession.capabilities.battleEnabled
        val canTrade = isMutualFollow && acceptsInteractions && SocialClientSession.capabilities.tradeEnabled

        builder.row(
            gap = 5f, align = HdAlign.CENTER, mainAlign = HdAlign.CENTER,
            padding = HdPadding.only(top = 3f, bottom = 2f, left = 7f, right = 7f),
            width = HdSizeSpec.Fill,
        ) { ab ->
            ab.button(
                label = if (isFollowed) "✓ ${SocialComponents.lang("feed_following")}"
                        else "+ ${SocialComponents.lang("follow")}",
                variant = if (isFollowed) ButtonNode.Variant.SURFACE else ButtonNode.Variant.PRIMARY,
                fontSizeDp = 8.2f,
                radius = 7f,
            ) { if (canBattle || canTrade) width = HdSizeSpec.Weight(1f)
                padding = HdPadding.symmetric(9f, 3.5f)
                tooltip = Component.translatable(if (isFollowed) "cobblemon_smartphone.tooltip.social_unfollow" else "cobblemon_smartphone.tooltip.social_follow").string
                // Only the packet is sent. The label changes once the profile cache reflects the
                // new follow state.
                onClick = { playClickSound(); ToggleFollowPacket(otherUuid).sendToServer() }
            }

            if (canBattle) {
                ab.button(label = SocialComponents.lang("battle_action"),
                    icon = HdIconAtlas.Icon.SWORDS, variant = ButtonNode.Variant.SURFACE, fontSizeDp = 8.2f, radius = 7f,
                ) { width = HdSizeSpec.Weight(1f); iconSizeDp = 10f; padding = HdPadding.symmetric(7f, 3.5f)
                    tooltip = Component.translatable("cobblemon_smartphone.tooltip.social_battle_challenge").string
                    onClick = { playClickSound(); ChallengeBattlePacket(otherUuid).sendToServer() }
                }
            }

            if (canTrade) {
                ab.button(label = SocialComponents.lang("trade_action"),
                    icon = HdIconAtlas.Icon.TRADE, variant = ButtonNode.Variant.SURFACE, fontSizeDp = 8.2f, radius = 7f,
                ) { width = HdSizeSpec.Weight(1f); iconSizeDp = 10f; padding = HdPadding.symmetric(7f, 3.5f)
                    tooltip = Component.translatable("cobblemon_smartphone.tooltip.social_trade_challenge").string
                    onClick = { playClickSound(); ChallengeTradePacket(otherUuid).sendToServer() }
                }
            }
        }
    }

    private fun buildMessageBubble(sb: HdBuilder, msg: DmMessage, theme: SmartphoneTheme) {
        // With no local player every message counts as received and aligns left.
        val isSent = msg.senderUuid == Minecraft.getInstance().player?.uuid
        sb.row(mainAlign = if (isSent) HdAlign.END else HdAlign.START, width = HdSizeSpec.Fill) { rb ->
            val bubbleBg = if (isSent) HdColorSpec.Token("primary") else HdColorSpec.Token("surface")
            val textColor = if (isSent) HdColorSpec.Token("text_primary") else HdColorSpec.Token("text_dark")
            val tsColor = if (isSent) HdColorSpec.Token("text_secondary") else HdColorSpec.Token("text_dark_muted")

            rb.column(
                gap = 5f,
                padding = HdPadding.symmetric(9f, 7f),
                background = HdBackground(
                    color = bubbleBg.copy(alpha = 0.80f), radius = 10f,
                    borderColor = if (isSent) HdColorSpec.Fixed(0x35FFFFFF) else HdColorSpec.Token("primary_border"),
                    borderWidth = 1f,
                    shadowColor = HdColorSpec.Fixed(0x22000000), shadowBlur = 4f,
                ),
            ) { bb ->
                maxWidth = 248f
                if (msg.text.isNotBlank()) bb.text(msg.text, 9.4f, color = textColor, wrap = true) { maxWidth = 230f }

                val att = msg.attachment
                if (att != null) {
                    bb.column(width = HdSizeSpec.Fixed(220f)) { ab ->
                        SocialComponents.buildPokemonAttachmentBox(ab, att, theme.colors, pokemonModelState, true)
                    }
                }

                val photo = msg.photo
                if (photo != null) {
                    // Fit the photo in a 220×110 dp box preserving aspect ratio; a missing
                    // dimension falls back to the box size.
                    val maxW = 220f
                    val maxH = 110f
                    // Small images are scaled up as well. For example, 440×220 gives scale 0.5 and
                    // 220×110, 50×25 gives scale 4.4 and also 220×110, and 100×400 gives scale
                    // 0.275 and 27.5×110.
                    val scale = if (photo.width > 0 && photo.height > 0)
                        minOf(maxW / photo.width, maxH / photo.height) else 1f
                    // The 16 dp floor keeps extreme shapes visible. For example, 1000×10 gives
                    // scale 0.22, so height 2.2 is raised to 16.
                    val imgW = if (photo.width > 0) (photo.width * scale).coerceAtLeast(16f) else maxW
                    val imgH = if (photo.height > 0) (photo.height * scale).coerceAtLeast(16f) else maxH
                    // Until the texture exists a button is shown instead. Its label reads
                    // "loading" once the photo has been requested.
                    val tex: ResourceLocation? = SocialPhotoClient.texture(photo.id)
                    if (tex != null) {
                        bb.image(tex, w = imgW, h = imgH, radius = 7f, filter = HdCanvas.TextureFilter.LINEAR)
                    } else {
                        val loading = SocialPhotoClient.isRequested(photo.id)
                        bb.button(
                            label = SocialComponents.lang(if (loading) "photo_loading" else "photo_load"),
                            icon = HdIconAtlas.Icon.IMAGE,
                            variant = ButtonNode.Variant.SURFACE,
                            fontSizeDp = 8.4f,
                        ) {
                            onClick = { playClickSound(); SocialPhotoClient.request(photo.id) }
                        }
                    }
                }

                bb.row(mainAlign = HdAlign.END, width = HdSizeSpec.Fill) { tb ->
                    tb.text(messageTimestamp(msg.timestamp), 7.6f, color = tsColor)
                }
            }
        }
    }

    /**
     * Age is counted in calendar days in the system zone, not in 24-hour spans. A message at 23:50
     * read at 00:10 the next day is "one day ago". A future timestamp gives a negative difference,
     * which is clamped to 0 and shows the clock time.
     */
    private fun messageTimestamp(timestamp: Long): String {
        val zone = ZoneId.systemDefault()
        val messageDate = Instant.ofEpochMilli(timestamp).atZone(zone).toLocalDate()
        val dayDiff = ChronoUnit.DAYS.between(messageDate, LocalDate.now(zone)).coerceAtLeast(0)
        return when (dayDiff) {
            // The formatter carries a zone because an `Instant` has no hour or minute fields
            // without one, and formatting it with `HH:mm` alone would throw.
            0L -> TIME_FORMAT.format(Instant.ofEpochMilli(timestamp))
            1L -> SocialComponents.lang("one_day_ago")
            else -> Component.translatable("cobblemon_smartphone.social.days_ago", dayDiff).string
        }
    }

    private fun send() {
        // Guards are checked again here because `onSubmit` can fire while the button is disabled.
        if (isOnCooldown() || pendingRequestId != null) return
        val text = stateStore.input("dm_input_$otherUuid").text.trim()
        if (text.isEmpty()) return
        playClickSound()
        // The request id links the later result to this send. It is stored before the packet goes
        // out, so any reply is matched.
        val requestId = SocialMutationState.nextRequestId()
        pendingRequestId = requestId
        SendDmPacket(requestId, otherUuid, text).sendToServer()
    }

    private fun consumeSendResult() {
        val requestId = pendingRequestId ?: return
        // Nothing happens until `SocialMutationState` holds a result for this id. `consume` takes
        // it, so each result is handled once.
        val result = SocialMutationState.consume(requestId) ?: return
        pendingRequestId = null
        if (result == SocialMutationResultPacket.Status.SUCCESS) {
            // Clearing the text alone would leave the cursor, selection and blink state stale, so
            // all of them are reset. The cooldown starts only on success.
            val inp = stateStore.input("dm_input_$otherUuid"); inp.text = ""; inp.cursor = 0; inp.selectionAnchor = null; inp.resetBlink()
            lastSendTime = System.currentTimeMillis()
            stateStore.scroll("dm_thread_scroll_$otherUuid").offset = 0f
        } else {
            // The status name, lowercased, selects the translation key suffix, and the message
            // goes to the action bar. The draft is kept and no cooldown starts.
            Minecraft.getInstance().player?.displayClientMessage(
                Component.translatable("message.nbp.social.result.${result.name.lowercase()}"), true
            )
        }
    }

    /**
     * When the player is neither busy with this player nor idle, the button does nothing.
     */
    private fun onCallButton() {
        if (CallState.isBusyWith(otherUuid)) {
            CallActionPacket(CallActionPacket.Action.HANGUP, otherUuid).sendToServer()
        } else if (CallState.isIdle()) {
            CallActionPacket(CallActionPacket.Action.START, otherUuid).sendToServer()
        }
    }

    private fun callAvailable(): Boolean {
        // A call needs the voice chat mod, the server's calls capability and a smartphone found on
        // the local player.
        if (!VoiceChatBridge.isModPresent() || !SocialClientSession.capabilities.callsEnabled) return false
        val player = Minecraft.getInstance().player ?: return false
        return SmartphoneHelper.getSmartphone(player) != null
    }

    private fun isOnCooldown(): Boolean = remainingCooldownMs() > 0L
    /**
     * Example with a 5-second cooldown and a send 1200 ms ago: 5000 − 1200 = 3800 ms. A cooldown
     * of 0 never blocks, and the result never goes below 0.
     */
    private fun remainingCooldownMs(): Long =
        ((getMessageCooldownSec() * 1000L) - (System.currentTimeMillis() - lastSendTime)).coerceAtLeast(0L)
    /**
     * Rounds up, so 3800 ms shows 4s, 1 ms shows 1s and exactly 3000 ms shows 3s, never 0s while
     * still blocked.
     */
    private fun remainingCooldownSec(): Int = ((remainingCooldownMs() + 999) / 1000).toInt()

    companion object {
        // The zone is captured once, when the class loads, while `messageTimestamp` reads the
        // system zone on each call.
        private val TIME_FORMAT: DateTimeFormatter =
            DateTimeFormatter.ofPattern("HH:mm").withZone(ZoneId.systemDefault())
        private const val CALL_NOTICE_DURATION_MS = 3000L
    }
}
