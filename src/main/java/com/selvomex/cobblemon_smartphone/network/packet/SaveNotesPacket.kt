/*
 * Sends the client's whole note list as a VarInt count and then six fields per note in a fixed
 * order: id, title, content, pinned flag, colour tag and update time. Encode first passes the list
 * through NotesStorage.sanitize and caps each string at the NotesStorage limits, and decode reads
 * the fields back in the same order with the same limits.
 */
package com.selvomex.cobblemon_smartphone.network.packet

import com.selvomex.cobblemon_smartphone.util.NotesStorage
import com.selvomex.cobblemon_smartphone.util.SmartphoneNote
import com.selvomex.cobblemon_smartphone.util.smartphoneResource
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.resources.ResourceLocation

/**
 * Sent by the client to persist the full current note list on the
 * server.
 */
class SaveNotesPacket(val notes: List<SmartphoneNote>) : CobblemonSmartphoneNetworkPacket<SaveNotesPacket> {
    override val id: ResourceLocation = ID

    override fun encode(buffer: RegistryFriendlyByteBuf) {
        val sanitized = NotesStorage.sanitize(notes)
        buffer.writeVarInt(sanitized.size)
        for (note in sanitized) {
            buffer.writeUtf(note.id, NotesStorage.MAX_ID_LENGTH)
            buffer.writeUtf(note.title, NotesStorage.MAX_TITLE_LENGTH)
            buffer.writeUtf(note.content, NotesStorage.MAX_CONTENT_LENGTH)
            buffer.writeBoolean(note.pinned)
            buffer.writeVarInt(note.colorTag)
            buffer.writeLong(note.updatedAt)
        }
    }

    companion object {
        val ID: ResourceLocation = smartphoneResource("save_notes")

        fun decode(buffer: RegistryFriendlyByteBuf): SaveNotesPacket {
            // The count is clamped to 0..NotesStorage.MAX_NOTES before any note is read.
            val count = buffer.readVarInt().coerceIn(0, NotesStorage.MAX_NOTES)
            val list = (0 until count).map {
                // Named arguments are evaluated in the order they are written, and that order
                // matches the write order in encode, so reordering them would misread the buffer.
                // colorTag is clamped to 0..5, so 9 becomes 5 and -1 becomes 0.
                SmartphoneNote(
                    id = buffer.readUtf(NotesStorage.MAX_ID_LENGTH),
                    title = buffer.readUtf(NotesStorage.MAX_TITLE_LENGTH),
                    content = buffer.readUtf(NotesStorage.MAX_CONTENT_LENGTH),
                    pinned = buffer.readBoolean(),
                    colorTag = buffer.readVarInt().coerceIn(0, 5),
                    updatedAt = buffer.readLong(),
                )
            }
            return SaveNotesPacket(list)
        }
    }
}
