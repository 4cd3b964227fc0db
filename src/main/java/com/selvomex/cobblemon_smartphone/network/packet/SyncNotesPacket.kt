/*
 * Sends a player's notes as a count followed by six fields per note. Notes pass through
 * NotesStorage.sanitize before writing and are clamped on read, so encode and decode must keep the
 * same field order and the same NotesStorage limits.
 */
package com.selvomex.cobblemon_smartphone.network.packet

import com.selvomex.cobblemon_smartphone.util.NotesStorage
import com.selvomex.cobblemon_smartphone.util.SmartphoneNote
import com.selvomex.cobblemon_smartphone.util.smartphoneResource
import net.minecraft.network.RegistryFriendlyByteBuf

/** Synchronise les notes du joueur. */
class SyncNotesPacket(
    val notes: List<SmartphoneNote>
) : CobblemonSmartphoneNetworkPacket<SyncNotesPacket> {
    override val id = ID

    override fun encode(buffer: RegistryFriendlyByteBuf) {
        // The count and the fields both come from the sanitized list, so the count written matches
        // the entries that follow.
        val safe = NotesStorage.sanitize(notes)
        buffer.writeVarInt(safe.size)
        safe.forEach { note ->
            buffer.writeUtf(note.id, NotesStorage.MAX_ID_LENGTH)
            buffer.writeUtf(note.title, NotesStorage.MAX_TITLE_LENGTH)
            buffer.writeUtf(note.content, NotesStorage.MAX_CONTENT_LENGTH)
            buffer.writeBoolean(note.pinned)
            buffer.writeVarInt(note.colorTag)
            buffer.writeLong(note.updatedAt)
        }
    }

    companion object {
        val ID = smartphoneResource("sync_notes")
        fun decode(buffer: RegistryFriendlyByteBuf): SyncNotesPacket {
            // A negative count reads as zero, and a larger one is cut to MAX_NOTES.
            val count = buffer.readVarInt().coerceIn(0, NotesStorage.MAX_NOTES)
            val notes = (0 until count).map {
                // Arguments are read in the order encode writes them, and a colorTag outside 0..5
                // is clamped, so 9 becomes 5 and -2 becomes 0.
                SmartphoneNote(
                    id = buffer.readUtf(NotesStorage.MAX_ID_LENGTH),
                    title = buffer.readUtf(NotesStorage.MAX_TITLE_LENGTH),
                    content = buffer.readUtf(NotesStorage.MAX_CONTENT_LENGTH),
                    pinned = buffer.readBoolean(),
                    colorTag = buffer.readVarInt().coerceIn(0, 5),
                    updatedAt = buffer.readLong()
                )
            }
            return SyncNotesPacket(notes)
        }
    }
}
