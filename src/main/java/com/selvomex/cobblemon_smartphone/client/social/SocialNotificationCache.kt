/*
 * Keeps the client's notification list and unread count in step with the server. refresh sends a
 * request and sets loading, and acceptList replaces the whole list when the reply arrives. push
 * prepends single items, and markRead updates entries locally before telling the server.
 * acceptList, push and markRead each hand the live list to every registered listener.
 */
package com.selvomex.cobblemon_smartphone.client.social

import com.selvomex.cobblemon_smartphone.network.packet.MarkNotificationReadPacket
import com.selvomex.cobblemon_smartphone.network.packet.RequestNotificationsPacket
import com.selvomex.cobblemon_smartphone.social.SocialNotificationView

/**
 * Client-side cache of the notification center. Holds the newest-first list of
 * [SocialNotificationView]s plus a derived unread count, and notifies registered listeners after
 * a refresh, a mark-read, or an incremental push.
 */
object SocialNotificationCache {
    private val notifications = mutableListOf<SocialNotificationView>()
    private val listeners = mutableListOf<(List<SocialNotificationView>) -> Unit>()

    var unreadCount: Int = 0
        private set
    var loading: Boolean = false
        private set

    fun notifications(): List<SocialNotificationView> = notifications

    fun refresh() {
        loading = true
        RequestNotificationsPacket().sendToServer()
    }

    fun acceptList(list: List<SocialNotificationView>) {
        loading = false
        notifications.clear()
        notifications.addAll(list)
        // The count is recounted from the list rather than adjusted, so a full reply resets any
        // drift left by pushes or local marks.
        unreadCount = notifications.count { !it.read }
        notifyListeners()
    }

    fun markAllRead() = markRead(0L)

    fun push(notif: SocialNotificationView) {
        notifications.add(0, notif)
        if (!notif.read) unreadCount++
        notifyListeners()
    }

    /** Marks one notification read, or all of them when [id] is 0. */
    fun markRead(id: Long) {
        if (id != 0L) {
            val i = notifications.indexOfFirst { it.id == id }
            // The read check stops a repeated mark of the same id from lowering the count twice.
            if (i >= 0 && !notifications[i].read) {
                notifications[i] = notifications[i].copy(read = true)
                unreadCount = (unreadCount - 1).coerceAtLeast(0)
            }
        } else {
            for (i in notifications.indices) {
                notifications[i] = notifications[i].copy(read = true)
            }
            unreadCount = 0
        }
        // The packet is sent even when the id was not found or was already read, and the same id,
        // including 0, goes to the server.
        MarkNotificationReadPacket(id).sendToServer()
        notifyListeners()
    }

    fun registerListener(listener: (List<SocialNotificationView>) -> Unit) {
        listeners.add(listener)
    }

    fun unregisterListener(listener: (List<SocialNotificationView>) -> Unit) {
        listeners.remove(listener)
    }

    private fun notifyListeners() {
        listeners.forEach { it(notifications) }
    }

        fun clear() {
        notifications.clear()
        // Listeners are dropped too, so screens must register again after a clear.
        listeners.clear()
        unreadCount = 0
    }
}
