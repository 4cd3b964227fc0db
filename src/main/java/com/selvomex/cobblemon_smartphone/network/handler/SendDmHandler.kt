package com.selvomex.cobblemon_smartphone.network.handler

import com.cobblemon.mod.common.api.net.ServerNetworkPacketHandler
import com.cobblemon.mod.common.util.party
import com.selvomex.cobblemon_smartphone.CobblemonSmartphone
import com.selvomex.cobblemon_smartphone.network.packet.NewDmPacket
import com.selvomex.cobblemon_smartphone.network.packet.SendDmPacket
import com.selvomex.cobblemon_smartphone.network.packet.SocialMutationResultPacket
import com.selvomex.cobblemon_smartphone.network.packet.SocialMutationResultPacket.Status
import com.selvomex.cobblemon_smartphone.network.packet.SyncUnreadPacket
import com.selvomex.cobblemon_smartphone.network.packet.ThreadSummaryUpdatePacket
import com.selvomex.cobblemon_smartphone.social.PokemonAttachment
import com.selvomex.cobblemon_smartphone.social.SocialData
import com.selvomex.cobblemon_smartphone.social.SocialPhotoManager
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerPlayer
import java.util.UUID

/**
 * A player sends a direct message. The result goes back under the request id: refused while
 * social is off, inside the message cooldown, past the length limit, to a player who does not
 * accept interactions or (with "mutual followers only") does not follow back, to an unknown player,
 * or with nothing to show. A stored message goes to both players' clients (NewDm and the thread's
 * summary) and the recipient gets their unread total.
 */
object SendDmHandler : ServerNetworkPacketHandler<SendDmPacket> {
    /**
     * The time of each player's last stored message, in milliseconds, kept in memory only. Only a
     * successful send sets it, so a refused message doesn't restart the cooldown.
     */
    private val lastMessage = mutableMapOf<UUID, Long>()

    override fun handle(packet: SendDmPacket, server: MinecraftServer, player: ServerPlayer) {
        server.execute {
            val status = send(packet, server, player)
            // Every request gets exactly one result under its id, including refusals.
            SocialMutationResultPacket(packet.requestId, status).sendToPlayer(player)
        }
    }

    private fun send(packet: SendDmPacket, server: MinecraftServer, player: ServerPlayer): Status {
        val config = CobblemonSmartphone.config
        if (!config.features.enableSocial) return Status.DISABLED
        val now = System.currentTimeMillis()
        // A player with no entry is compared against 0, so their first message passes.
        // socialMessage is in seconds: 5 means a 5,000 ms gap.
        if (now - (lastMessage[player.uuid] ?: 0L) < config.cooldowns.socialMessage * 1000L) return Status.COOLDOWN
        val text = packet.text.trim()
        // The length limit applies to the trimmed text.
        if (text.length > config.social.maxMessageLength) return Status.TOO_LONG
        val data = SocialData.get(server)
        val otherUuid = packet.otherUuid
        val target = server.playerList.getPlayer(otherUuid)
        val profile = data.findProfile(otherUuid)
        // A message to oneself skips both permission checks. A recipient without a profile has no
        // restrictions either.
        if (otherUuid != player.uuid) {
            if (profile != null && !profile.acceptInteractions) return Status.NOT_ALLOWED
            if (profile != null && profile.dmMutualOnly && !data.isMutualFollow(player.uuid, otherUuid)) return Status.MUTUAL_ONLY
        }
        // Recipient name: the online player's name, else the profile name if it is not blank, else
        // the server's profile cache. An unknown uuid is NOT_FOUND.
        val targetName = target?.gameProfile?.name
            ?: profile?.name?.takeIf { it.isNotBlank() }
            ?: server.profileCache?.get(otherUuid)?.orElse(null)?.name
            ?: return Status.NOT_FOUND
        // Only party slots 0 to 5 attach a Pokémon. Any other value, or an empty slot, gives no
        // attachment.
        val attachment = if (packet.partySlot in 0..5) {
            player.party().get(packet.partySlot)?.let { PokemonAttachment.fromPokemon(it).withDetails(packet.details) }
        } else null
        val photo = packet.photo?.let { SocialPhotoManager.ref(server, it.id) }
        // A null result is EMPTY. The cooldown is set only after this.
        val message = data.sendDm(player.uuid, player.gameProfile.name, otherUuid, targetName, text, attachment, photo)
            ?: return Status.EMPTY
        lastMessage[player.uuid] = now

        val allowCustom = config.social.allowCustomDisplayNames
        // The sender's copy names the recipient, with the display name resolved under the
        // custom-name setting.
        NewDmPacket(otherUuid, data.resolveDisplayName(otherUuid, targetName, allowCustom), message).sendToPlayer(player)
        sendThreadState(server, data, player, otherUuid)
        // A message to oneself is delivered once. An offline recipient gets no packet here.
        if (target != null && target != player) {
            NewDmPacket(player.uuid, data.resolveDisplayName(player.uuid, player.gameProfile.name, allowCustom), message).sendToPlayer(target)
            sendThreadState(server, data, target, player.uuid)
        }
        return Status.SUCCESS
    }

    /** [viewer]'s summary of the thread with [other] and their unread total. */
    fun sendThreadState(server: MinecraftServer, data: SocialData, viewer: ServerPlayer, other: UUID) {
        data.threadSummary(viewer.uuid, other, server, CobblemonSmartphone.config.social.allowCustomDisplayNames)
            ?.let { ThreadSummaryUpdatePacket(it).sendToPlayer(viewer) }
        // The unread total is sent even when there is no thread summary.
        SyncUnreadPacket(data.unreadTotal(viewer.uuid)).sendToPlayer(viewer)
    }
}
