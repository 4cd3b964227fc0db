/*
 * Handles trade challenges in the same way as battle challenges. On the server thread it checks
 * the social feature and remote-trade switches, and each failure sends a colored chat message. A
 * request that also passes the per-player rate limit is forwarded to SmartphoneInteractionManager
 * as a TRADE request for the packet's target.
 */
package com.selvomex.cobblemon_smartphone.network.handler

import com.cobblemon.mod.common.api.net.ServerNetworkPacketHandler
import com.selvomex.cobblemon_smartphone.CobblemonSmartphone
import com.selvomex.cobblemon_smartphone.network.SocialRequestLimiter
import com.selvomex.cobblemon_smartphone.network.packet.ChallengeTradePacket
import com.selvomex.cobblemon_smartphone.social.SmartphoneInteractionManager
import net.minecraft.network.chat.Component
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerPlayer

/** Server side: a player challenges another to a trade. Re-validates the social config. */
object ChallengeTradeHandler : ServerNetworkPacketHandler<ChallengeTradePacket> {

    /**
     * RGB color passed to withColor for both refusal messages.
     */
    private const val ERROR_COLOR = 0xFD0100

    override fun handle(packet: ChallengeTradePacket, server: MinecraftServer, player: ServerPlayer) {
        server.execute {
            // Checked before the trade switch, so disabling social hides the trade-specific
            // message entirely.
            if (!CobblemonSmartphone.config.features.enableSocial) {
                player.displayClientMessage(
                    Component.translatable("message.nbp.social.disabled").withColor(ERROR_COLOR), false
                )
                return@execute
            }
            if (!CobblemonSmartphone.config.social.enableRemoteTrade) {
                player.displayClientMessage(
                    Component.translatable("message.nbp.social.trade_disabled").withColor(ERROR_COLOR), false
                )
                return@execute
            }
            // Uses the same FEED_PAGE limiter action as the battle handler; when refused, nothing
            // is sent back to the player.
            if (!SocialRequestLimiter.allow(player.uuid, SocialRequestLimiter.Action.FEED_PAGE)) return@execute
            SmartphoneInteractionManager.sendRequest(
                player,
                packet.targetUuid,
                SmartphoneInteractionManager.InteractionType.TRADE,
            )
        }
    }
}
