/*
 * Checks and stores a new social post on the server thread, then sends it out. The checks run in a
 * fixed order and the first one that fails wins: it calls refuse, which shows a red action-bar
 * message and sends the request's status so the client can settle its pending request. Only after
 * addPost succeeds is the cooldown stamped and SUCCESS sent. Then each online viewer gets a view
 * built for them, and each mentioned player gets a notification.
 */
package com.selvomex.cobblemon_smartphone.network.handler

import com.cobblemon.mod.common.api.net.ServerNetworkPacketHandler
import com.cobblemon.mod.common.util.party
import com.selvomex.cobblemon_smartphone.CobblemonSmartphone
import com.selvomex.cobblemon_smartphone.network.packet.CreatePostPacket
import com.selvomex.cobblemon_smartphone.network.packet.FeedPostUpdatePacket
import com.selvomex.cobblemon_smartphone.network.packet.PushNotificationPacket
import com.selvomex.cobblemon_smartphone.network.packet.SocialMutationResultPacket
import com.selvomex.cobblemon_smartphone.network.packet.SocialMutationResultPacket.Status
import com.selvomex.cobblemon_smartphone.social.PokemonAttachment
import com.selvomex.cobblemon_smartphone.social.SocialData
import com.selvomex.cobblemon_smartphone.social.SocialMentionHelper
import com.selvomex.cobblemon_smartphone.social.SocialNotificationType
import com.selvomex.cobblemon_smartphone.social.SocialNotificationView
import com.selvomex.cobblemon_smartphone.social.SocialPhotoManager
import com.selvomex.cobblemon_smartphone.social.SocialPoll
import com.selvomex.cobblemon_smartphone.social.SocialPostView
import net.minecraft.network.chat.Component
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerPlayer
import java.util.UUID

/**
 * A player publishes a post. Refused, with a message and the result status, while social is off,
 * for a banned poster, inside the post cooldown, past the length limit or with nothing to show;
 * a new post goes to every online player who has not muted its author, and @mentions are told.
 */
object CreatePostHandler : ServerNetworkPacketHandler<CreatePostPacket> {
    private const val ERROR_COLOR = 0xFD0100
    /**
     * Holds the last successful post per player, in epoch seconds, and is written only on the
     * server thread.
     */
    private val lastPost = mutableMapOf<UUID, Long>()

    override fun handle(packet: CreatePostPacket, server: MinecraftServer, player: ServerPlayer) {
        server.execute {
            fun refuse(status: Status, message: Component) {
                player.displayClientMessage(message.copy().withColor(ERROR_COLOR), true)
                SocialMutationResultPacket(packet.requestId, status).sendToPlayer(player)
            }
            val config = CobblemonSmartphone.config
            if (!config.features.enableSocial) return@execute refuse(Status.DISABLED, Component.translatable("message.nbp.social.disabled"))
            val data = SocialData.get(server)
            if (data.isPostBanned(player.uuid)) return@execute refuse(Status.BANNED, Component.translatable("message.nbp.social.post_banned"))
            val cd = config.cooldowns.socialPost
            // Seconds, to match the cooldown setting: with a 30 s cooldown and a post 12 s ago,
            // elapsed is 12 and the message shows 18. A player with no entry counts as having
            // posted at 0, so their first post passes.
            val now = System.currentTimeMillis() / 1000
            val elapsed = now - (lastPost[player.uuid] ?: 0L)
            if (cd > 0 && elapsed < cd) {
                return@execute refuse(Status.COOLDOWN, Component.translatable("message.nbp.social.cooldown", (cd - elapsed).toInt()))
            }
            // The length limit is checked on the trimmed text, so whitespace around it never
            // counts.
            val text = packet.text.trim()
            val maxLength = config.social.maxPostLength
            if (text.length > maxLength) {
                return@execute refuse(Status.TOO_LONG, Component.translatable("message.nbp.social.post_too_long", maxLength))
            }
            // Only party slots 0 to 5 are looked up; any other value, or an empty slot, posts
            // without a Pokémon.
            val attachment = if (packet.partySlot in 0..5) {
                player.party().get(packet.partySlot)?.let { PokemonAttachment.fromPokemon(it).withDetails(packet.details) }
            } else null
            // Only a photo the server holds is shown, with the size it was stored with.
            val photo = packet.photo?.let { SocialPhotoManager.ref(server, it.id) }
            val poll = packet.pollQuestion.takeIf { it.isNotBlank() }?.let { SocialPoll(it, packet.pollOptions) }
            val post = data.addPost(player.uuid, player.gameProfile.name, text, attachment, photo, poll)
            if (post == null) {
                // A null from addPost is split in two: no text, Pokémon, photo or poll means
                // EMPTY, and anything else is reported as an invalid poll.
                val empty = text.isEmpty() && attachment == null && photo == null && poll == null
                return@execute refuse(
                    if (empty) Status.EMPTY else Status.INVALID,
                    Component.translatable(if (empty) "message.nbp.social.empty_post" else "message.nbp.social.invalid_poll"),
                )
            }
            // Stamped only after the post is stored, so refused attempts never start the cooldown.
            lastPost[player.uuid] = now
            SocialMutationResultPacket(packet.requestId, Status.SUCCESS).sendToPlayer(player)

            server.playerList.players.forEach { viewer ->
                if (!data.isMuted(viewer.uuid, player.uuid)) {
                    // Built per viewer because the view takes the viewer's uuid; here 0L goes with
                    // a present view, while deletion sends the post id and no view.
                    FeedPostUpdatePacket(0L, SocialPostView.of(post, viewer.uuid, server)).sendToPlayer(viewer)
                }
            }
            SocialMentionHelper.extractMentions(text).forEach { name ->
                val mentioned = server.playerList.getPlayerByName(name)
                // An online player is looked up by name first, then a stored profile, so offline
                // players are still notified; unknown names and the poster's own name are skipped.
                val targetUuid = mentioned?.uuid ?: data.profileByName(name)?.uuid
                if (targetUuid != null && targetUuid != player.uuid) {
                    // The notification carries the post id and the first 50 characters of the
                    // text.
                    val notif = data.addNotification(
                        targetUuid, player.uuid, player.gameProfile.name,
                        SocialNotificationType.MENTION, post.id, text.take(50),
                    )
                    // Only an online mentioned player gets the push at once, and a null from
                    // addNotification sends nothing.
                    if (notif != null && mentioned != null) PushNotificationPacket(SocialNotificationView.of(notif, server)).sendToPlayer(mentioned)
                }
            }
        }
    }
}
