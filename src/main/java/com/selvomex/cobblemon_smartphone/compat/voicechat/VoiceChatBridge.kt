package com.selvomex.cobblemon_smartphone.compat.voicechat

import com.selvomex.cobblemon_smartphone.ModChecker
import de.maxhenkel.voicechat.api.Group
import de.maxhenkel.voicechat.api.VoicechatServerApi
import java.util.UUID

/**
 * The mod's only contact with Simple Voice Chat: whether the mod is there, whether its server API
 * is up (handed over by [SmartphoneVoicechatPlugin]), and the private group a phone call talks in.
 * Nothing here touches the voice-chat classes unless the plugin ran.
 */
object VoiceChatBridge {
    private const val MOD_ID = "voicechat"

    /**
     * This is set and cleared by the plugin's events and read by any caller. It is volatile so a
     * reader sees the latest value without taking a lock.
     */
    @Volatile
    internal var serverApi: VoicechatServerApi? = null

    /** Call group id by each of its two players. */
    private val callGroups = mutableMapOf<UUID, UUID>()

    fun isModPresent(): Boolean = ModChecker.isModLoaded(MOD_ID)

    fun isAvailable(): Boolean = serverApi != null

    /**
     * Puts [a] and [b] in a new hidden, isolated group of their own; false when voice chat is not
     * up or either player has no voice connection.
     */
    fun joinCall(a: UUID, b: UUID, name: String): Boolean {
        val api = serverApi ?: return false
        val connA = api.getConnectionOf(a) ?: return false
        val connB = api.getConnectionOf(b) ?: return false
        // The group is isolated and hidden, so only its members hear each other and other players
        // don't see it listed. A fresh group is built per call.
        val group = api.groupBuilder()
            .setName(name)
            .setType(Group.Type.ISOLATED)
            .setHidden(true)
            .setPersistent(false)
            .build()
        // Both connections were looked up first, so a player is never moved into a group the other
        // one can't join.
        connA.setGroup(group)
        connB.setGroup(group)
        synchronized(callGroups) {
            callGroups[a] = group.id
            callGroups[b] = group.id
        }
        return true
    }

    /** Takes both players of [player]'s call out of its group and removes it. */
    fun leaveCall(player: UUID) {
        // An unknown player returns here. Removing the caller's entry first means a second
        // leaveCall for the same call finds nothing.
        val groupId = synchronized(callGroups) { callGroups.remove(player) } ?: return
        // The other member is found by the shared group id. Every entry with that id is dropped,
        // so neither player keeps a stale mapping.
        val members = synchronized(callGroups) {
            callGroups.filterValues { it == groupId }.keys.toList().also { it.forEach(callGroups::remove) }
        } + player
        // The map entries are already gone by now, so a stopped voice server leaves no leftovers.
        val api = serverApi ?: return
        for (uuid in members) {
            val conn = api.getConnectionOf(uuid) ?: continue
            // Only players still in this call's group are moved out. One who has switched to
            // another group keeps it.
            if (conn.group?.id == groupId) conn.setGroup(null)
        }
        api.removeGroup(groupId)
    }

    /**
     * When the voice server stops its groups go with it, so the map is emptied as well.
     */
    internal fun serverStopped() {
        serverApi = null
        synchronized(callGroups) { callGroups.clear() }
    }
}
