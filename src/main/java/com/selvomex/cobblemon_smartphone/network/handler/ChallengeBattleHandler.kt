/*
 * Handles a client's request to challenge another player to a remote battle. On the server thread
 * it checks the social feature and remote-battle switches, reporting each refusal in chat. A
 * request that passes both checks and a per-player rate limit is forwarded to
 * SmartphoneInteractionManager as a BATTLE request for the packet's target.
 */
package com.selvomex.cobblemon_smartphone.network.handler

import com.cobblemon.mod.common.api.net.ServerNetworkPacketHandler
import com.selvomex.cobblemon_smartphone.CobblemonSmartphone
import com.selvomex.cobblemon_smartphone.network.SocialRequestLimiter
import com.selvomex.cobblemon_smartphone.network.packet.ChallengeBattlePacket
import com.selvomex.cobblemon_smartphone.social.SmartphoneInteractionManager
import net.minecraft.network.chat.Component
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerPlayer

/** Server side: a player challenges another to a battle. Re-validates the social config. */
object ChallengeBattleHandler : ServerNetworkPacketHandler<ChallengeBattlePacket> {

    /**
     * RGB color applied via withColor to both refusal messages below.
     */
    private const val ERROR_COLOR = 0xFD0100

    override fun handle(packet: ChallengeBattlePacket, server: MinecraftServer, player: ServerPlayer) {
        // Queues the work on the server's executor, so config and player state are read on the
        // server thread.
        server.execute {
            // The global social switch is checked first, so with social off the player sees only
            // that message, never the battle-specific one.
            if (!CobblemonSmartphone.config.features.enableSocial) {
                player.displayClientMessage(
                    Component.translatable("message.nbp.social.disabled").withColor(ERROR_COLOR), false
                )
                return@execute
            }
            if (!CobblemonSmartphone.config.social.enableRemoteBattle) {
                player.displayClientMessage(
                    Component.translatable("message.nbp.social.battle_disabled").withColor(ERROR_COLOR), false
                )
                return@execute
            }
            // A refused rate-limit check drops the request silently, with no chat message.
            if (!SocialRequestLimiter.allow(player.uuid, SocialRequestLimiter.Action.FEED_PAGE)) return@execute
            SmartphoneInteractionManager.sendRequest(
                player,
                packet.targetUuid,
                SmartphoneInteractionManager.InteractionType.BATTLE,
            )
        }
    }
}
