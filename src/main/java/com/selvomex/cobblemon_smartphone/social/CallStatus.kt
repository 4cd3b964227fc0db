package com.selvomex.cobblemon_smartphone.social

/** A player's side of a voice call; CallStatePacket sends the ordinal. */
enum class CallStatus {
    /**
     * The ordinals are the wire ids, so new entries go at the end, and existing ones are not
     * reordered.
     */
    IDLE, OUTGOING, INCOMING, IN_CALL;

    companion object {
        /** Unknown ids read as IDLE. */
        fun byId(id: Int): CallStatus = entries.getOrElse(id) { IDLE }
    }
}
