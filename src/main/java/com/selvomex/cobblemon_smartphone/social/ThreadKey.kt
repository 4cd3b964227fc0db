package com.selvomex.cobblemon_smartphone.social

import java.util.UUID

/**
 * Immutável canônico de uma conversa 1:1. Os dois UUIDs são armazenados em ordem
 * lexicográfica (menor primeiro):
 * garante que `(A, B)` e `(B, A)` resolvam para a mesma thread.
 */
internal data class ThreadKey private constructor(
    val first: UUID,
    val second: UUID,
) {
    /**
     * Returns first for any uuid other than first, so callers should check involves() beforehand.
     */
    fun other(self: UUID): UUID = if (self == first) second else first

    fun involves(uuid: UUID): Boolean = uuid == first || uuid == second

    fun serialize(): String = "${first}${SEPARATOR}${second}"

    companion object {
        private const val SEPARATOR = "|"

        fun of(a: UUID, b: UUID): ThreadKey {
            val aStr = a.toString()
            val bStr = b.toString()
            // Compares the string forms, not UUID.compareTo, which orders by signed halves; both
            // argument orders give the same key.
            return if (aStr <= bStr) ThreadKey(a, b) else ThreadKey(b, a)
        }

        fun deserialize(raw: String): ThreadKey? {
            // The split limit is 2, so any further "|" lands inside the second part and then makes
            // UUID parsing fail.
            val parts = raw.split(SEPARATOR, limit = 2)
            if (parts.size != 2) return null
            // A malformed UUID throws IllegalArgumentException; it is mapped to null, like a
            // missing separator.
            return runCatching { of(UUID.fromString(parts[0]), UUID.fromString(parts[1])) }.getOrNull()
        }
    }
}
