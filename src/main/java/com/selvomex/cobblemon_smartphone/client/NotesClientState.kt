package com.selvomex.cobblemon_smartphone.client

import com.selvomex.cobblemon_smartphone.network.packet.SaveNotesPacket
import com.selvomex.cobblemon_smartphone.util.NotesStorage
import com.selvomex.cobblemon_smartphone.util.SmartphoneNote

/**
 * The player's notes on the client, as the server last synced them. Every change keeps the list
 * sorted (pinned first, newest first) and sends the whole list back with SaveNotesPacket.
 */
object NotesClientState {
    var notes: List<SmartphoneNote> = emptyList()
        private set

    fun setFromServer(list: List<SmartphoneNote>) {
        notes = NotesStorage.sortNotes(list)
    }

    /** Adds or replaces [note]; false when it is new and the list already holds the maximum. */
    fun upsert(note: SmartphoneNote): Boolean {
        val others = notes.filterNot { it.id == note.id }
        // Replacing an existing note never hits the cap. Only a new id, seen when filtering
        // removed nothing, is refused at MAX_NOTES.
        if (others.size == notes.size && notes.size >= NotesStorage.MAX_NOTES) return false
        update(others + note)
        return true
    }

    fun togglePin(id: String) = update(notes.map { if (it.id == id) it.copy(pinned = !it.pinned) else it })

    fun delete(id: String) = update(notes.filterNot { it.id == id })

    /** Forgets the notes (leaving a world); nothing is sent. */
    fun clear() {
        notes = emptyList()
    }

    private fun update(list: List<SmartphoneNote>) {
        notes = NotesStorage.sortNotes(list)
        // Sends the whole sorted list rather than only the change.
        SaveNotesPacket(notes).sendToServer()
    }
}
