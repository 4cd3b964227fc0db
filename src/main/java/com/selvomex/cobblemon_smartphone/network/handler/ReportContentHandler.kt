package com.selvomex.cobblemon_smartphone.network.handler

import com.cobblemon.mod.common.api.net.ServerNetworkPacketHandler
import com.selvomex.cobblemon_smartphone.CobblemonSmartphone
import com.selvomex.cobblemon_smartphone.network.SocialRequestLimiter
import com.selvomex.cobblemon_smartphone.network.packet.ReportContentPacket
import com.selvomex.cobblemon_smartphone.social.ReportTargetType
import com.selvomex.cobblemon_smartphone.social.SocialData

import net.minecraft.network.chat.Component
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerPlayer

/**
 * Creates a content report from a client player.
 *
 * Security model:
 * - Feature gate checked first; silently rejected.
 * - Rate-limited per player via SocialRequestLimiter.
 * - Target is validated to exist in SocialData before creating a report.
 * - Reporter name is taken from the server-side GameProfile, never from the packet.
 *
 * On success: sends a confirmation to the reporter's action bar and a mod alert
 * to all online operators (level ≥ 2) so they can act on the report.
 */
object ReportContentHandler : ServerNetworkPacketHandler<ReportContentPacket> {

    private const val OP_PERMISSION_LEVEL = 2
    private const val SUCCESS_COLOR = 0x55FF55
    private const val MOD_COLOR = 0xFFAA00

    override fun handle(packet: ReportContentPacket, server: MinecraftServer, player: ServerPlayer) {
        // The handler may be called off the server thread, so SocialData reads and writes and the
        // broadcast are run on it.
        server.execute {
            if (!CobblemonSmartphone.config.features.enableSocial) return@execute
            if (!SocialRequestLimiter.allow(player.uuid, SocialRequestLimiter.Action.DELETE)) return@execute

            val data = SocialData.get(server)
            // The report's author is resolved on the server from the stored post or comment, not
            // taken from the packet. An unknown id gives null and ends the handler with no report
            // and no reply.
            val authorUuid = when (packet.targetType) {
                ReportTargetType.POST    -> data.postById(packet.targetId)?.authorUuid
                ReportTargetType.COMMENT -> data.commentById(packet.targetId)?.authorUuid
            } ?: return@execute

            // The report is stored before any message is sent, so an alert is never broadcast for
            // a report that was not recorded.
            data.addReport(
                targetType    = packet.targetType,
                targetId      = packet.targetId,
                reporterUuid  = player.uuid,
                reporterName  = player.gameProfile.name,
                targetAuthorUuid = authorUuid,
                reason        = packet.reason,
            )

            // The final true sends this to the action bar instead of chat.
            player.displayClientMessage(
                Component.translatable("message.nbp.social.report_sent").withColor(SUCCESS_COLOR),
                true,
            )

            // The argument order must match the placeholders in the mod_alert translation:
            // reporter, target type, target id, reason.
            val opMsg = Component.translatable(
                "message.nbp.social.mod_alert",
                player.gameProfile.name,
                packet.targetType.name.lowercase(),
                packet.targetId,
                packet.reason,
            ).withColor(MOD_COLOR)

            // Only players holding permission level 2 or higher at this moment get the alert, and
            // offline operators never see it.
            server.playerList.players.forEach { op ->
                if (op.hasPermissions(OP_PERMISSION_LEVEL)) op.sendSystemMessage(opMsg)
            }
        }
    }
}
