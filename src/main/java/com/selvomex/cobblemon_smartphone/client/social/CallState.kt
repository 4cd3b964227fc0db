package com.selvomex.cobblemon_smartphone.client.social

import com.selvomex.cobblemon_smartphone.social.CallStatus
import java.util.UUID

/** The local player's side of a call, as the server last sent it (CallStatePacket). */
object CallState {
    /**
     * Only status is volatile, so a write is seen by other threads; the other fields are not.
     */
    @Volatile
    var status: CallStatus = CallStatus.IDLE
        private set
    var otherUuid: UUID? = null
        private set
    var otherName: String = ""
        private set
    /** When the status last changed (System.currentTimeMillis), for the HUD's timers. */
    var since: Long = 0L
        private set

    fun update(status: CallStatus, otherUuid: UUID?, otherName: String) {
        // Repeating the same status keeps the timer running.
        if (status != this.status) since = System.currentTimeMillis()
        this.status = status
        // Going idle always drops the other party, whatever is passed in.
        this.otherUuid = if (status == CallStatus.IDLE) null else otherUuid
        this.otherName = if (status == CallStatus.IDLE) "" else otherName
    }

    /** Ringing in from, or talking with, [uuid]; an outgoing ring does not count. */
    fun isBusyWith(uuid: UUID): Boolean =
        otherUuid == uuid && (status == CallStatus.INCOMING || status == CallStatus.IN_CALL)

    fun isIdle(): Boolean = status == CallStatus.IDLE

    fun clear() = update(CallStatus.IDLE, null, "")
}
