/*
 * Stores a player's notes as an NBT list under "notes" in the compound from the player's
 * PreferencesSaver, and offers sorting and search over notes. Encoding sanitizes before writing
 * and decoding sanitizes after parsing. Both stored and loaded lists therefore obey the length,
 * count, id and order rules. sortNotes and filterNotes are pure list helpers.
 */
package com.selvomex.cobblemon_smartphone.util

import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.ListTag
import net.minecraft.nbt.Tag
import net.minecraft.server.level.ServerPlayer
import java.util.Locale
import java.util.UUID

object NotesStorage {
    const val MAX_NOTES = 50
    const val MAX_ID_LENGTH = 64
    const val MAX_TITLE_LENGTH = 64
    const val MAX_CONTENT_LENGTH = 2_000
    const val COLOR_TAG_COUNT = 6

    private const val KEY_ID = "id"
    private const val KEY_TITLE = "title"
    private const val KEY_CONTENT = "content"
    private const val KEY_PINNED = "pinned"
    private const val KEY_COLOR_TAG = "color_tag"
    private const val KEY_UPDATED_AT = "updated_at"

    fun read(player: ServerPlayer): List<SmartphoneNote> {
        val prefs = (player as PreferencesSaver).`cobblemonsmartphone$getSavedPreferences`()
        // A missing "notes" entry, or one that is not a list, yields an empty list.
        if (!prefs.contains("notes", Tag.TAG_LIST.toInt())) return emptyList()
        val listTag = prefs.getList("notes", Tag.TAG_COMPOUND.toInt())
        return decodeFromListTag(listTag)
    }

    fun write(player: ServerPlayer, notes: List<SmartphoneNote>) {
        val prefs = (player as PreferencesSaver).`cobblemonsmartphone$getSavedPreferences`()
        // Replaces the whole stored list, so the stored list may differ from the argument after
        // sanitizing.
        prefs.put("notes", encodeToListTag(notes))
    }

    fun encodeToListTag(notes: List<SmartphoneNote>): ListTag {
        val sanitized = sanitize(notes)
        val listTag = ListTag()
        sanitized.forEach { note ->
            val tag = CompoundTag()
            tag.putString(KEY_ID, note.id)
            tag.putString(KEY_TITLE, note.title)
            tag.putString(KEY_CONTENT, note.content)
            tag.putBoolean(KEY_PINNED, note.pinned)
            tag.putInt(KEY_COLOR_TAG, note.colorTag)
            tag.putLong(KEY_UPDATED_AT, note.updatedAt)
            listTag.add(tag)
        }
        return listTag
    }

    fun decodeFromListTag(listTag: ListTag): List<SmartphoneNote> {
        val parsed = ArrayList<SmartphoneNote>()
        for (i in 0 until listTag.size) {
            val tag = listTag.getCompound(i)
            parsed += SmartphoneNote(
                id = tag.getString(KEY_ID),
                title = tag.getString(KEY_TITLE),
                content = tag.getString(KEY_CONTENT),
                pinned = tag.getBoolean(KEY_PINNED),
                colorTag = tag.getInt(KEY_COLOR_TAG),
                updatedAt = tag.getLong(KEY_UPDATED_AT),
            )
        }
        return sanitize(parsed)
    }

    fun sanitize(notes: List<SmartphoneNote>): List<SmartphoneNote> {
        val seenIds = HashSet<String>()
        val result = ArrayList<SmartphoneNote>(minOf(notes.size, MAX_NOTES))
        notes.forEach { raw ->
            val title = raw.title.replace("\r\n", "\n").replace('\r', '\n').trim().take(MAX_TITLE_LENGTH)
            val content = raw.content.replace("\r\n", "\n").replace('\r', '\n').take(MAX_CONTENT_LENGTH)
            // Drops a note whose title and content are both blank, e.g. title "  " with content
            // "\n".
            if (title.isBlank() && content.isBlank()) return@forEach

            var id = raw.id.trim().take(MAX_ID_LENGTH)
            // Blank ids and repeated ids get a fresh random UUID, so the first occurrence keeps
            // its id.
            if (id.isBlank() || !seenIds.add(id)) {
                id = UUID.randomUUID().toString()
                seenIds.add(id)
            }

            result += SmartphoneNote(
                id = id,
                title = title,
                content = content,
                pinned = raw.pinned,
                colorTag = raw.colorTag.coerceIn(0, COLOR_TAG_COUNT - 1),
                updatedAt = raw.updatedAt.coerceAtLeast(0L),
            )
        }
        // Sorts before truncating, so beyond 50 notes the pinned and newest ones are kept.
        return sortNotes(result).take(MAX_NOTES)
    }

    fun sortNotes(notes: List<SmartphoneNote>): List<SmartphoneNote> =
        notes.sortedWith(
            compareByDescending<SmartphoneNote> { it.pinned }
                .thenByDescending { it.updatedAt }
                .thenBy { it.id }
        )

    fun filterNotes(notes: List<SmartphoneNote>, query: String): List<SmartphoneNote> {
        val q = query.trim().lowercase(Locale.ROOT)
        // An empty query returns everything sorted. Otherwise a note matches on a case-insensitive
        // substring in its title or content.
        if (q.isEmpty()) return sortNotes(notes)
        return sortNotes(notes).filter { note ->
            note.title.lowercase(Locale.ROOT).contains(q) ||
                note.content.lowercase(Locale.ROOT).contains(q)
        }
    }
}
