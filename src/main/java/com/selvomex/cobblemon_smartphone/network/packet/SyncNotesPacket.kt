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
        // Only the sanitized notes are written, so the count sent matches what is actually encoded
        // rather than the raw list.
        val safe = NotesStorage.sanitize(notes)
        buffer.writeVarInt(safe.size)
        safe.forEach { note ->
            buffer.writeUtf(note.id, 64)
            buffer.writeUtf(note.title, 64)
            buffer.writeUtf(note.content, 2000)
            buffer.writeBoolean(note.pinned)
            buffer.writeVarInt(note.colorTag)
            buffer.writeLong(note.updatedAt)
        }
    }

    companion object {
        val ID = smartphoneResource("sync_notes")
        fun decode(buffer: RegistryFriendlyByteBuf): SyncNotesPacket {
            // Clamped to at most 50 notes; a negative count reads nothing.
            val count = buffer.readVarInt().coerceIn(0, 50)
            val notes = (0 until count).map {
                SmartphoneNote(
                    id = buffer.readUtf(64),
                    title = buffer.readUtf(64),
                    content = buffer.readUtf(2000),
                    pinned = buffer.readBoolean(),
                    colorTag = buffer.readVarInt().coerceIn(0, 5),
                    updatedAt = buffer.readLong()
                )
            }
            return SyncNotesPacket(notes)
        }
    }
}
