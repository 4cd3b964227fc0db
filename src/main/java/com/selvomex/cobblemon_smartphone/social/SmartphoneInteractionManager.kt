/*
 * Handles player-to-player battle and trade invitations sent through the smartphone, from request
 * to a started battle or trade. sendRequest checks feature settings, mutual follow, the target's
 * profile, current engagements and party contents, then stores an InteractionRequest in
 * pendingRequests and sends the target a clickable prompt. acceptRequest or declineRequest later
 * remove that entry by id and act on it. An accept re-runs most of the checks because state may
 * change while a request waits. Entries leave the map through accept, decline, logout, or a
 * cleanup task scheduled for each stored request.
 */
package com.selvomex.cobblemon_smartphone.social

import com.cobblemon.mod.common.CobblemonNetwork
import com.cobblemon.mod.common.CobblemonSounds
import com.cobblemon.mod.common.api.scheduling.afterOnServer
import com.cobblemon.mod.common.battles.BattleBuilder
import com.cobblemon.mod.common.battles.ErroredBattleStart
import com.cobblemon.mod.common.net.messages.client.trade.TradeStartedPacket
import com.cobblemon.mod.common.trade.ActiveTrade
import com.cobblemon.mod.common.trade.PlayerTradeParticipant
import com.cobblemon.mod.common.trade.TradeManager
import com.cobblemon.mod.common.util.isInBattle
import com.cobblemon.mod.common.util.party
import com.mojang.brigadier.context.CommandContext
import com.selvomex.cobblemon_smartphone.CobblemonSmartphone
import net.minecraft.ChatFormatting
import net.minecraft.commands.CommandSourceStack
import net.minecraft.network.chat.ClickEvent
import net.minecraft.network.chat.Component
import net.minecraft.network.chat.HoverEvent
import net.minecraft.server.level.ServerPlayer
import net.minecraft.sounds.SoundSource
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * Central manager for all smartphone-mediated Social interactions (remote Trades & PvP Battles).
 * Enforces mutual-follow relationship requirements and party/interaction settings toggles,
 * and starts the resulting battles & trades.
 */
object SmartphoneInteractionManager {
    /**
     * Plain 0xRRGGBB integers passed to Component.withColor; ERROR_COLOR marks every rejection
     * message and SUCCESS_COLOR marks confirmations.
     */
    private const val ERROR_COLOR = 0xFD0100
    private const val SUCCESS_COLOR = 0x55FF55
    /**
     * Lifetime of a request, used both as the default for InteractionRequest.expirySeconds and as
     * the delay of the cleanup task scheduled in sendRequest.
     */
    private const val EXPIRY_SECONDS = 30L

    enum class InteractionType {
        BATTLE,
        TRADE
    }

    /**
     * Immutable snapshot of one invitation; names are stored so prompts and decline messages can
     * show them even if the other player has logged off.
     */
    data class InteractionRequest(
        val id: UUID = UUID.randomUUID(),
        val type: InteractionType,
        val senderUuid: UUID,
        val senderName: String,
        val targetUuid: UUID,
        val targetName: String,
        val createdAt: Long = System.currentTimeMillis(),
        val expirySeconds: Long = EXPIRY_SECONDS,
    ) {
        /**
         * Expiry is strict: with createdAt = 1_000_000 and 30 seconds, the request is still valid
         * at exactly 1_030_000 ms and expired from 1_030_001 ms.
         */
        fun isExpired(): Boolean {
            return System.currentTimeMillis() > createdAt + (expirySeconds * 1000L)
        }
    }

    /**
     * Keyed by request id; the value's senderUuid and targetUuid are searched by scanning values,
     * so lookups by player walk the whole map.
     */
    private val pendingRequests = ConcurrentHashMap<UUID, InteractionRequest>()

    /**
     * Initiates a request for PvP battle or remote trade with another player.
     */
    fun sendRequest(sender: ServerPlayer, targetUuid: UUID, type: InteractionType) {
        // Without a server no player lookup or saved data is possible, so the call ends without
        // any message.
        val server = sender.server ?: return

        // 1. Check server enable settings
        if (!isInteractionEnabled(sender, type)) return
        // Self-requests are dropped silently, after the settings check so disabled-feature
        // messages still appear.
        if (sender.uuid == targetUuid) return

        // 2. Check if target is online
        val target = server.playerList.getPlayer(targetUuid)
        if (target == null) {
            sender.displayClientMessage(Component.translatable("message.nbp.social.target_offline").withColor(ERROR_COLOR), false)
            return
        }

        // 3. Verify mutual follow relationship
        val socialData = SocialData.get(server)
        if (!socialData.isMutualFollow(sender.uuid, target.uuid)) {
            sender.displayClientMessage(Component.translatable("message.nbp.social.mutual_follow_required").withColor(ERROR_COLOR), false)
            return
        }

        // 4. Verify target's profile interaction settings
        val profile = socialData.findProfile(target.uuid)
        // A target with no stored profile is treated as accepting interactions; only an explicit
        // false blocks.
        if (profile != null && !profile.acceptInteractions) {
            sender.displayClientMessage(Component.translatable("message.nbp.social.interactions_disabled_target").withColor(ERROR_COLOR), false)
            return
        }

        // 5. Verify active engagements
        if (sender.isInBattle() || target.isInBattle()) {
            sender.displayClientMessage(Component.translatable("message.nbp.social.already_in_battle").withColor(ERROR_COLOR), false)
            return
        }
        // A player with an active trade can't be offered a battle either, and vice versa through
        // the check above.
        if (TradeManager.getActiveTrade(sender.uuid) != null || TradeManager.getActiveTrade(target.uuid) != null) {
            sender.displayClientMessage(Component.translatable("message.nbp.social.already_trading").withColor(ERROR_COLOR), false)
            return
        }

        // 6. Verify Pokémon sufficiency
        if (type == InteractionType.BATTLE) {
            // Battles need at least one party member with health above zero on each side; trades
            // only need a non-empty party.
            val senderHasHealthy = sender.party().any { pk -> pk.currentHealth > 0 }
            if (!senderHasHealthy) {
                sender.displayClientMessage(Component.translatable("message.nbp.social.insufficient_pokemon_sender").withColor(ERROR_COLOR), false)
                return
            }
            val targetHasHealthy = target.party().any { pk -> pk.currentHealth > 0 }
            if (!targetHasHealthy) {
                sender.displayClientMessage(Component.translatable("message.nbp.social.insufficient_pokemon_target").withColor(ERROR_COLOR), false)
                return
            }
        } else {
            if (sender.party().none()) {
                sender.displayClientMessage(Component.translatable("message.nbp.social.no_pokemon_sender").withColor(ERROR_COLOR), false)
                return
            }
            if (target.party().none()) {
                sender.displayClientMessage(Component.translatable("message.nbp.social.no_pokemon_target").withColor(ERROR_COLOR), false)
                return
            }
        }

        // 7. Handle duplications / "Direct Accept" if reciprocal request exists
        val existingOutbound = pendingRequests.values.find {
            it.senderUuid == sender.uuid && it.targetUuid == target.uuid && it.type == type && !it.isExpired()
        }
        // Duplicates are matched per type, so one battle and one trade request to the same target
        // can be pending together; expired entries still in the map don't count.
        if (existingOutbound != null) {
            sender.displayClientMessage(Component.translatable("message.nbp.social.request_already_sent").withColor(ERROR_COLOR), false)
            return
        }

        // A live request in the opposite direction of the same type means both players want the
        // interaction.
        val existingInbound = pendingRequests.values.find {
            it.senderUuid == target.uuid && it.targetUuid == sender.uuid && it.type == type && !it.isExpired()
        }

        // The current sender is that inbound request's target, so acceptRequest's target check
        // passes and the request's original sender becomes the battle or trade partner.
        if (existingInbound != null) {
            // The target already sent a matching request -> accept it
            acceptRequest(sender, existingInbound.id)
            return
        }

        // 8. Register and Notify
        val request = InteractionRequest(
            type = type,
            senderUuid = sender.uuid,
            senderName = sender.gameProfile.name,
            targetUuid = target.uuid,
            targetName = target.gameProfile.name
        )
        // Stored before the prompt is sent so the clicked accept or decline command can already
        // find the id.
        pendingRequests[request.id] = request

        // Chooses the confirmation text shown to the sender; the target gets a separate prompt
        // below.
        val typeName = if (type == InteractionType.BATTLE) "message.nbp.social.battle_sent" else "message.nbp.social.trade_sent"
        sender.displayClientMessage(Component.translatable(typeName, target.gameProfile.name).withColor(SUCCESS_COLOR), false)
        sendInvitePrompt(target, request)

        // Schedule cleanup after expiry duration
        afterOnServer(seconds = EXPIRY_SECONDS.toFloat()) {
            // remove returns null if the request was already accepted, declined or cleared on
            // logout, so the expiry notice only goes out for requests that were never handled.
            val expired = pendingRequests.remove(request.id)
            if (expired != null) {
                val s = server.playerList.getPlayer(request.senderUuid)
                val t = server.playerList.getPlayer(request.targetUuid)
                val expireMsg = Component.translatable("message.nbp.social.request_expired").withStyle(ChatFormatting.GRAY)
                s?.displayClientMessage(expireMsg, false)
                t?.displayClientMessage(expireMsg, false)
            }
        }
    }

    /**
     * Plays a notification sound and sends the target a chat message with accept and decline
     * buttons bound to this request's id.
     */
    private fun sendInvitePrompt(target: ServerPlayer, request: InteractionRequest) {
        // Any Throwable from the per-player sound falls back to a world sound at the target's
        // position, so the chat prompt below is still sent.
        try {
            target.playNotifySound(CobblemonSounds.POKEDEX_OPEN, SoundSource.PLAYERS, 0.6f, 1.2f)
        } catch (e: Throwable) {
            // fall back to a sound played in the world at the target's position
            target.level().playSound(
                null,
                target.x,
                target.y,
                target.z,
                CobblemonSounds.POKEDEX_OPEN,
                SoundSource.PLAYERS,
                0.6f,
                1.2f
            )
        }

        // Only the wording differs by type; the buttons and their commands are the same for
        // battles and trades.
        val promptKey = if (request.type == InteractionType.BATTLE) {
            "message.nbp.social.battle_prompt"
        } else {
            "message.nbp.social.trade_prompt"
        }

        // Leading newline and the §b section-sign code set the header apart and color it aqua in
        // chat.
        val msg = Component.literal("\n§b📱 [Smartphone] ")
            .append(Component.translatable(promptKey, request.senderName).withStyle(ChatFormatting.YELLOW))

        // Clicking runs the accept command with the request id, so the click resolves this exact
        // request rather than the latest one.
        val acceptBtn = Component.literal("[ ")
            .append(
                Component.translatable("message.nbp.social.btn_accept")
                    .withStyle { style ->
                        style.withColor(ChatFormatting.GREEN)
                            .withBold(true)
                            .withClickEvent(ClickEvent(ClickEvent.Action.RUN_COMMAND, "/social accept ${request.id}"))
                            .withHoverEvent(HoverEvent(HoverEvent.Action.SHOW_TEXT, Component.translatable("message.nbp.social.btn_accept_hover", request.senderName)))
                    }
            )
            .append(Component.literal(" ]"))

        val declineBtn = Component.literal("[ ")
            .append(
                Component.translatable("message.nbp.social.btn_decline")
                    .withStyle { style ->
                        style.withColor(ChatFormatting.RED)
                            .withBold(true)
                            .withClickEvent(ClickEvent(ClickEvent.Action.RUN_COMMAND, "/social decline ${request.id}"))
                            .withHoverEvent(HoverEvent(HoverEvent.Action.SHOW_TEXT, Component.translatable("message.nbp.social.btn_decline_hover")))
                    }
            )
            .append(Component.literal(" ]"))

        // The "(30s)" is written out and does not follow EXPIRY_SECONDS; the two must be changed
        // together.
        val timerInfo = Component.literal(" §7(30s)\n")

        // Sent as a chat message (overlay flag false) so the click events stay usable.
        target.displayClientMessage(
            msg.append(Component.literal("\n   "))
                .append(acceptBtn)
                .append(Component.literal("   "))
                .append(declineBtn)
                .append(timerInfo),
            false
        )
    }

    /**
     * Accepts an invite request.
     */
    fun acceptRequest(acceptingPlayer: ServerPlayer, requestId: UUID?): Boolean {
        // Returns true only when a battle or trade actually started; every refusal shows a reason
        // and returns false.
        val server = acceptingPlayer.server ?: return false
        // With an id, the entry is taken only if the accepting player is its target, and it is
        // removed at once so a second click finds nothing. It is removed even if expired; the
        // check below then reports it. Without an id, the newest unexpired request aimed at this
        // player is taken.
        val request = if (requestId != null) {
            pendingRequests[requestId]
                ?.takeIf { it.targetUuid == acceptingPlayer.uuid }
                ?.let { pendingRequests.remove(it.id) }
        } else {
            // Grab latest pending request targeted at acceptingPlayer
            pendingRequests.values
                .filter { it.targetUuid == acceptingPlayer.uuid && !it.isExpired() }
                .maxByOrNull { it.createdAt }
                ?.let { pendingRequests.remove(it.id) }
        }

        // Covers an unknown id, an id meant for someone else, and an expired entry still in the
        // map before its cleanup task ran.
        if (request == null || request.isExpired()) {
            acceptingPlayer.displayClientMessage(Component.translatable("message.nbp.social.request_expired").withColor(ERROR_COLOR), false)
            return false
        }

        // Settings may have been turned off after the request was sent; the request is already
        // removed and isn't restored.
        if (!isInteractionEnabled(acceptingPlayer, request.type)) return false

        // An offline sender reuses the offline text.
        val sender = server.playerList.getPlayer(request.senderUuid)
        if (sender == null) {
            acceptingPlayer.displayClientMessage(Component.translatable("message.nbp.social.target_offline").withColor(ERROR_COLOR), false)
            return false
        }

        // Verify mutual follow one more time
        val socialData = SocialData.get(server)
        // The follow relation may have ended while the request waited.
        if (!socialData.isMutualFollow(sender.uuid, acceptingPlayer.uuid)) {
            acceptingPlayer.displayClientMessage(Component.translatable("message.nbp.social.mutual_follow_required").withColor(ERROR_COLOR), false)
            return false
        }

        // Verify active state
        if (acceptingPlayer.isInBattle() || sender.isInBattle()) {
            val msg = Component.translatable("message.nbp.social.already_in_battle").withColor(ERROR_COLOR)
            acceptingPlayer.displayClientMessage(msg, false)
            sender.displayClientMessage(msg, false)
            return false
        }
        if (TradeManager.getActiveTrade(acceptingPlayer.uuid) != null || TradeManager.getActiveTrade(sender.uuid) != null) {
            val msg = Component.translatable("message.nbp.social.already_trading").withColor(ERROR_COLOR)
            acceptingPlayer.displayClientMessage(msg, false)
            sender.displayClientMessage(msg, false)
            return false
        }

        // Each branch returns early from the function on a failed party check, otherwise yields
        // the start result.
        return when (request.type) {
            InteractionType.BATTLE -> {
                // Each player gets the message from their own viewpoint: the player with no
                // healthy party member gets the _sender text, the other player the _target text.
                if (sender.party().none { it.currentHealth > 0 }) {
                    sender.displayClientMessage(Component.translatable("message.nbp.social.insufficient_pokemon_sender").withColor(ERROR_COLOR), false)
                    acceptingPlayer.displayClientMessage(Component.translatable("message.nbp.social.insufficient_pokemon_target").withColor(ERROR_COLOR), false)
                    return false
                }
                if (acceptingPlayer.party().none { it.currentHealth > 0 }) {
                    acceptingPlayer.displayClientMessage(Component.translatable("message.nbp.social.insufficient_pokemon_sender").withColor(ERROR_COLOR), false)
                    sender.displayClientMessage(Component.translatable("message.nbp.social.insufficient_pokemon_target").withColor(ERROR_COLOR), false)
                    return false
                }

                // Start a 1v1 PvP battle
                val result = BattleBuilder.pvp1v1(sender, acceptingPlayer)
                // An errored start is reported to both players and the request stays consumed, so
                // a new request is needed.
                if (result is ErroredBattleStart) {
                    result.sendTo(sender)
                    result.sendTo(acceptingPlayer)
                    false
                } else {
                    sender.displayClientMessage(Component.translatable("message.nbp.social.battle_started", acceptingPlayer.gameProfile.name).withColor(SUCCESS_COLOR), false)
                    acceptingPlayer.displayClientMessage(Component.translatable("message.nbp.social.battle_started", sender.gameProfile.name).withColor(SUCCESS_COLOR), false)
                    true
                }
            }
            InteractionType.TRADE -> {
                if (sender.party().none()) {
                    sender.displayClientMessage(Component.translatable("message.nbp.social.no_pokemon_sender").withColor(ERROR_COLOR), false)
                    acceptingPlayer.displayClientMessage(Component.translatable("message.nbp.social.no_pokemon_target").withColor(ERROR_COLOR), false)
                    return false
                }
                if (acceptingPlayer.party().none()) {
                    acceptingPlayer.displayClientMessage(Component.translatable("message.nbp.social.no_pokemon_sender").withColor(ERROR_COLOR), false)
                    sender.displayClientMessage(Component.translatable("message.nbp.social.no_pokemon_target").withColor(ERROR_COLOR), false)
                    return false
                }

                // Start the remote trade
                startRemoteTrade(sender, acceptingPlayer)
            }
        }
    }

    /**
     * Builds a Cobblemon ActiveTrade with the accepting player as player1 and the requester as
     * player2, registers it, and opens the trade screen on both clients.
     */
    private fun startRemoteTrade(sender: ServerPlayer, receiver: ServerPlayer): Boolean {
        try {
            // Any exception from here on, including a missing or differently typed activeTrades
            // field, is caught below and reported to both players.
            val trade = ActiveTrade(
                player1 = PlayerTradeParticipant(receiver),
                player2 = PlayerTradeParticipant(sender)
            )

            // Register the trade in TradeManager's private list via reflection
            val field = TradeManager::class.java.getDeclaredField("activeTrades")
            // The field is private, so access checks must be lifted before reading it.
            field.isAccessible = true
            @Suppress("UNCHECKED_CAST")
            val mutableTrades = field.get(TradeManager) as MutableList<ActiveTrade>
            // Adding the trade to this list is what makes TradeManager.getActiveTrade see both
            // players as trading, which the busy checks in this object rely on.
            mutableTrades.add(trade)

            // Send the trade start packets to both players
            CobblemonNetwork.sendPacket(
                sender,
                TradeStartedPacket(
                    receiver.uuid,
                    receiver.name.plainCopy(),
                    trade.player1.party.mapNullPreserving { TradeStartedPacket.TradeablePokemon(it) }
                )
            )
            // Each packet describes the other player: the requester receives the accepting
            // player's id, name and party from player1, and the accepting player receives the
            // requester's from player2.
            CobblemonNetwork.sendPacket(
                receiver,
                TradeStartedPacket(
                    sender.uuid,
                    sender.name.plainCopy(),
                    trade.player2.party.mapNullPreserving { TradeStartedPacket.TradeablePokemon(it) }
                )
            )

            sender.displayClientMessage(Component.translatable("message.nbp.social.trade_started", receiver.gameProfile.name).withColor(SUCCESS_COLOR), false)
            receiver.displayClientMessage(Component.translatable("message.nbp.social.trade_started", sender.gameProfile.name).withColor(SUCCESS_COLOR), false)
            return true
        } catch (e: Exception) {
            // Logged with both names and the exception so failures after the reflection step can
            // be traced.
            CobblemonSmartphone.LOGGER.error("Failed to start remote trade between ${sender.gameProfile.name} and ${receiver.gameProfile.name}", e)
            val msg = Component.translatable("message.nbp.social.trade_error").withColor(ERROR_COLOR)
            sender.displayClientMessage(msg, false)
            receiver.displayClientMessage(msg, false)
            return false
        }
    }

    /**
     * Declines an interaction request.
     */
    fun declineRequest(decliningPlayer: ServerPlayer, requestId: UUID?): Boolean {
        val server = decliningPlayer.server ?: return false
        // Same lookup as in acceptRequest: an id only matches a request aimed at this player, and
        // no id picks their newest unexpired request.
        val request = if (requestId != null) {
            pendingRequests[requestId]
                ?.takeIf { it.targetUuid == decliningPlayer.uuid }
                ?.let { pendingRequests.remove(it.id) }
        } else {
            pendingRequests.values
                .filter { it.targetUuid == decliningPlayer.uuid && !it.isExpired() }
                .maxByOrNull { it.createdAt }
                ?.let { pendingRequests.remove(it.id) }
        }

        // Removed expired entries and unknown ids both show the expired message and return false.
        if (request == null || request.isExpired()) {
            decliningPlayer.displayClientMessage(Component.translatable("message.nbp.social.request_expired").withColor(ERROR_COLOR), false)
            return false
        }

        decliningPlayer.displayClientMessage(
            Component.translatable("message.nbp.social.request_declined_receiver", request.senderName).withStyle(ChatFormatting.GRAY),
            false
        )

        // The requester is told only if still online; the decline counts as done either way.
        val sender = server.playerList.getPlayer(request.senderUuid)
        if (sender != null) {
            sender.displayClientMessage(
                Component.translatable("message.nbp.social.request_declined_sender", decliningPlayer.gameProfile.name).withStyle(ChatFormatting.RED),
                false
            )
        }
        return true
    }

    /**
     * Cleans up pending requests sent by or to the player when they log out.
     */
    fun onLogout(player: ServerPlayer) {
        // filter builds a separate map first, so removal doesn't happen while iterating
        // pendingRequests itself. No one is notified, and the pending cleanup tasks later find
        // nothing and stay silent.
        val toRemove = pendingRequests.filter { it.value.senderUuid == player.uuid || it.value.targetUuid == player.uuid }
        for (id in toRemove.keys) {
            pendingRequests.remove(id)
        }
    }

    /**
     * Checks run from the global switch down to the per-type switch; the first failing one tells
     * the player why and returns false.
     */
    private fun isInteractionEnabled(player: ServerPlayer, type: InteractionType): Boolean {
        val cfg = CobblemonSmartphone.config
        if (!cfg.features.enableSocial) {
            player.displayClientMessage(Component.translatable("message.nbp.social.disabled").withColor(ERROR_COLOR), false)
            return false
        }
        if (type == InteractionType.BATTLE && !cfg.social.enableRemoteBattle) {
            player.displayClientMessage(Component.translatable("message.nbp.social.battle_disabled").withColor(ERROR_COLOR), false)
            return false
        }
        if (type == InteractionType.TRADE && !cfg.social.enableRemoteTrade) {
            player.displayClientMessage(Component.translatable("message.nbp.social.trade_disabled").withColor(ERROR_COLOR), false)
            return false
        }
        return true
    }

    /**
     * Command wrapper for /social accept
     */
    fun handleAcceptCommand(context: CommandContext<CommandSourceStack>, requestIdStr: String?): Int {
        // Console or command-block sources have no player and can't own requests, so they get a
        // failure and result 0.
        val player = context.source.player ?: run {
            context.source.sendFailure(Component.literal("Only players can accept interaction requests."))
            return 0
        }
        // A malformed id becomes null, which makes acceptRequest fall back to the player's newest
        // pending request instead of failing.
        val requestId = try {
            if (requestIdStr != null) UUID.fromString(requestIdStr) else null
        } catch (e: Exception) {
            null
        }
        // Brigadier result: 1 when the interaction started, 0 otherwise.
        return if (acceptRequest(player, requestId)) 1 else 0
    }

    /**
     * Command wrapper for /social decline
     */
    fun handleDeclineCommand(context: CommandContext<CommandSourceStack>, requestIdStr: String?): Int {
        // Mirrors handleAcceptCommand; only players can decline.
        val player = context.source.player ?: run {
            context.source.sendFailure(Component.literal("Only players can decline interaction requests."))
            return 0
        }
        // As with accept, an unparsable id falls back to declining the player's newest pending
        // request.
        val requestId = try {
            if (requestIdStr != null) UUID.fromString(requestIdStr) else null
        } catch (e: Exception) {
            null
        }
        return if (declineRequest(player, requestId)) 1 else 0
    }
}
