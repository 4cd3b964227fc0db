package com.selvomex.cobblemon_smartphone.social

import com.selvomex.cobblemon_smartphone.CobblemonSmartphone
import com.selvomex.cobblemon_smartphone.compat.voicechat.VoiceChatBridge
import com.selvomex.cobblemon_smartphone.network.SocialRequestLimiter
import com.selvomex.cobblemon_smartphone.network.packet.CallOfflinePacket
import com.selvomex.cobblemon_smartphone.network.packet.CallStatePacket
import net.minecraft.network.chat.Component
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerPlayer
import java.util.UUID

/**
 * Phone calls between two players, on the server. A call rings ([CallStatus.OUTGOING] for the
 * caller, [CallStatus.INCOMING] for the callee) until the callee accepts it, when both go
 * [CallStatus.IN_CALL] in a private voice group, or until either ends it, the ring times out or
 * either leaves; then both go [CallStatus.IDLE]. Each change is sent to both as a CallStatePacket.
 */
object CallManager {
    /** Ticks a call may ring (30 s) before it counts as missed. */
    const val RING_TIMEOUT_TICKS = 600
    private const val ERROR_COLOR = 0xFD0100

    /**
     * startedTick is server.tickCount when ringing began. tick() measures the timeout from it.
     */
    private class Call(val caller: UUID, val callerName: String, val callee: UUID, val calleeName: String, val startedTick: Int) {
        var active = false

        fun other(uuid: UUID) = if (uuid == caller) callee else caller

        fun nameOf(uuid: UUID) = if (uuid == caller) callerName else calleeName
    }

    /**
     * The same Call is stored under both the caller's and the callee's uuid. A player is therefore
     * in at most one call, and finish must remove both keys.
     */
    private val calls = mutableMapOf<UUID, Call>()

    fun statusOf(uuid: UUID): CallStatus {
        val call = calls[uuid] ?: return CallStatus.IDLE
        return when {
            call.active -> CallStatus.IN_CALL
            uuid == call.caller -> CallStatus.OUTGOING
            else -> CallStatus.INCOMING
        }
    }

    /** [caller] rings [targetUuid]; an offline target is answered with a CallOfflinePacket. */
    fun start(server: MinecraftServer, caller: ServerPlayer, targetUuid: UUID) {
        val config = CobblemonSmartphone.config
        // Calls need social, calls and a voice chat bridge all enabled. Otherwise the caller only
        // gets an action-bar message.
        if (!config.features.enableSocial || !config.features.enableCalls || !VoiceChatBridge.isAvailable()) {
            return refuse(caller, "message.nbp.social.call_unavailable")
        }
        // A rate-limited attempt is dropped silently, before the target is even looked up.
        if (!SocialRequestLimiter.allow(caller.uuid, SocialRequestLimiter.Action.CALL_START)) return
        // Calling yourself does nothing.
        if (targetUuid == caller.uuid) return
        val target = server.playerList.getPlayer(targetUuid) ?: return CallOfflinePacket(targetUuid).sendToPlayer(caller)
        val data = SocialData.get(server)
        // A callee who turned calls off, muted the caller or takes no interactions cannot be rung.
        val profile = data.findProfile(targetUuid)
        if (!data.notificationPrefs(targetUuid).allowsCalls() || data.isMuted(targetUuid, caller.uuid) ||
            (profile != null && !profile.acceptInteractions)
        ) {
            return refuse(caller, "message.nbp.social.call_unavailable")
        }
        // Either side already ringing or talking counts as busy. The check comes after the privacy
        // checks, so a callee who refuses calls reads as unavailable rather than busy.
        if (calls.containsKey(caller.uuid) || calls.containsKey(targetUuid)) return refuse(caller, "message.nbp.social.call_busy")
        val allowCustom = config.social.allowCustomDisplayNames
        val call = Call(
            caller.uuid, data.resolveDisplayName(caller.uuid, caller.gameProfile.name, allowCustom),
            target.uuid, data.resolveDisplayName(target.uuid, target.gameProfile.name, allowCustom),
            server.tickCount,
        )
        // Both keys are set before sendStates, because statusOf looks each player up in the map.
        calls[call.caller] = call
        calls[call.callee] = call
        sendStates(server, call)
    }

    /** The ringing callee [player] answers; both talk in a voice group of their own. */
    fun accept(server: MinecraftServer, player: ServerPlayer) {
        // Only the callee of a call that is still ringing can accept. The caller or a second
        // accept is ignored.
        val call = calls[player.uuid]?.takeIf { !it.active && it.callee == player.uuid } ?: return
        // If the voice group cannot be made, the call is finished for both rather than left
        // ringing.
        if (!VoiceChatBridge.joinCall(call.caller, call.callee, "Call ${call.callerName} - ${call.calleeName}")) {
            refuse(player, "message.nbp.social.call_unavailable")
            return finish(server, call)
        }
        call.active = true
        sendStates(server, call)
    }

    /** Declines, cancels or hangs up [player]'s call. */
    fun end(server: MinecraftServer, player: ServerPlayer) {
        calls[player.uuid]?.let { finish(server, it) }
    }

    /** A player left: their call ends for the other. */
    fun onLogout(server: MinecraftServer, player: ServerPlayer) {
        // The player leaving may be either side. finish sends IDLE only to whoever is still
        // online.
        calls[player.uuid]?.let { finish(server, it) }
    }

    /** Ends calls that rang past [RING_TIMEOUT_TICKS]. */
    fun tick(server: MinecraftServer) {
        // distinct() is needed because each call sits in the map twice. The filtered list is a
        // copy, so finish can remove map entries while the loop runs. A call started at tick 1000
        // ends at tick 1600 if still ringing.
        calls.values.distinct()
            .filter { !it.active && server.tickCount - it.startedTick >= RING_TIMEOUT_TICKS }
            .forEach { finish(server, it) }
    }

    private fun finish(server: MinecraftServer, call: Call) {
        calls.remove(call.caller)
        calls.remove(call.callee)
        // Only an accepted call joined a voice group, so only then is there one to leave.
        if (call.active) VoiceChatBridge.leaveCall(call.caller)
        for (uuid in listOf(call.caller, call.callee)) {
            val other = call.other(uuid)
            // Each IDLE packet still names the other side, so a client knows whose call ended.
            server.playerList.getPlayer(uuid)?.let { CallStatePacket(CallStatus.IDLE, other, call.nameOf(other)).sendToPlayer(it) }
        }
    }

    private fun sendStates(server: MinecraftServer, call: Call) {
        for (uuid in listOf(call.caller, call.callee)) {
            val other = call.other(uuid)
            // While ringing, this is OUTGOING for the caller and INCOMING for the callee; once
            // accepted it is IN_CALL for both.
            server.playerList.getPlayer(uuid)?.let { CallStatePacket(statusOf(uuid), other, call.nameOf(other)).sendToPlayer(it) }
        }
    }

    private fun refuse(player: ServerPlayer, key: String) {
        // true puts the message on the action bar rather than in chat.
        player.displayClientMessage(Component.translatable(key).withColor(ERROR_COLOR), true)
    }

    /** The server stopped: no call survives it. */
    fun clear() = calls.clear()
}
