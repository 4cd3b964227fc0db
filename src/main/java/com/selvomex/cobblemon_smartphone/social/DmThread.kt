package com.selvomex.cobblemon_smartphone.social

import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.ListTag
import net.minecraft.nbt.Tag
import java.util.UUID

/**
 * A 1:1 conversation as SocialData stores it: its messages oldest first, the names its two players
 * had when they last wrote, and the id of the last message each of them has read.
 */
internal class DmThread(val key: ThreadKey) {
    /**
     * Oldest first with rising ids. markRead takes the last element as the newest id.
     */
    val messages: MutableList<DmMessage> = mutableListOf()
    private val names: MutableMap<UUID, String> = mutableMapOf()
    private val lastRead: MutableMap<UUID, Long> = mutableMapOf()

    fun displayNameOf(uuid: UUID): String? = names[uuid]?.takeIf { it.isNotBlank() }

    fun rememberName(uuid: UUID, name: String) {
        if (name.isNotBlank()) names[uuid] = name
    }

    /**
     * 0 for an empty thread.
     */
    val lastTimestamp: Long get() = messages.lastOrNull()?.timestamp ?: 0L

    /** Messages the other player sent after the last one [uuid] has read. */
    fun unreadFor(uuid: UUID): Int {
        // A player with no read mark counts every message from the other. Their own messages never
        // count.
        val read = lastRead[uuid] ?: 0L
        return messages.count { it.id > read && it.senderUuid != uuid }
    }

    /** Marks everything up to the newest message read for [uuid]; true if anything was unread. */
    fun markRead(uuid: UUID): Boolean {
        val newest = messages.lastOrNull()?.id ?: return false
        // This is computed before the mark moves, so it reports whether anything was unread
        // beforehand.
        val changed = unreadFor(uuid) > 0
        // maxOf never moves the mark backwards.
        lastRead[uuid] = maxOf(lastRead[uuid] ?: 0L, newest)
        return changed
    }

    fun toNbt(): CompoundTag = CompoundTag().apply {
        putString("key", key.serialize())
        put("messages", ListTag().apply { messages.forEach { add(it.toNbt()) } })
        put("names", CompoundTag().apply { names.forEach { (k, v) -> putString(k.toString(), v) } })
        put("read", CompoundTag().apply { lastRead.forEach { (k, v) -> putLong(k.toString(), v) } })
    }

    companion object {
        fun fromNbt(tag: CompoundTag): DmThread? {
            val key = ThreadKey.deserialize(tag.getString("key")) ?: return null
            val thread = DmThread(key)
            val list = tag.getList("messages", Tag.TAG_COMPOUND.toInt())
            // Messages that fromNbt rejects are skipped; the rest keep their saved order.
            for (i in 0 until list.size) DmMessage.fromNbt(list.getCompound(i))?.let { thread.messages.add(it) }
            val names = tag.getCompound("names")
            // Keys that are not UUIDs are skipped here and for "read" below.
            for (k in names.allKeys) runCatching { UUID.fromString(k) }.getOrNull()?.let { thread.names[it] = names.getString(k) }
            val read = tag.getCompound("read")
            for (k in read.allKeys) runCatching { UUID.fromString(k) }.getOrNull()?.let { thread.lastRead[it] = read.getLong(k) }
            return thread
        }
    }
}
