package com.selvomex.cobblemon_smartphone.calendar

import java.util.Locale
import java.util.UUID
import net.minecraft.nbt.CompoundTag
import net.minecraft.network.RegistryFriendlyByteBuf

/**
 * Data Model do Evento do Calendário.
 *
 * Armazena um evento local (NBT) ou de servidor (rede).
 *
 * @param id Identificador único do evento.
 * @param title Título curto do evento.
 * @param description Descrição opcional.
 * @param clockMode REAL_TIME usa [startEpochMillis]; WORLD_TIME usa [worldDay] + [worldPeriod].
 * @param startEpochMillis Momento do evento em tempo real (epoch ms).
 * @param worldDay Dia do mundo em WORLD_TIME, contando a partir de 0.
 * @param worldPeriod Faixa do dia quando o evento ocorre em WORLD_TIME.
 * @param category Categoria visual do evento.
 * @param isServerEvent `true` quando originado do servidor.
 * @param authorName Nome do jogador que criou.
 * @param createdAt Timestamp de criação em epoch millis.
 * @param remind Se o lembrete local deve avisar do evento.
 */
data class CalendarEvent(
    val id: String,
    val title: String,
    val description: String = "",
    val clockMode: CalendarClockMode = CalendarClockMode.REAL_TIME,
    val startEpochMillis: Long = 0L,
    val worldDay: Long = 0L,
    val worldPeriod: WorldTimePeriod = WorldTimePeriod.ALL_DAY,
    val category: CalendarCategory = CalendarCategory.GENERAL,
    val isServerEvent: Boolean = false,
    val authorName: String = "",
    val createdAt: Long = System.currentTimeMillis(),
    val remind: Boolean = true,
) {
    // ── Serialização NBT ─────────────────────────────────────────────────────

    fun toNbt(): CompoundTag = CompoundTag().apply {
        // Keys and types must stay in step with fromNbt. Enums are stored by id, not by ordinal.
        putString(KEY_ID, this@CalendarEvent.id)
        putString(KEY_TITLE, title)
        putString(KEY_DESCRIPTION, description)
        putString(KEY_CLOCK_MODE, clockMode.id)
        putLong(KEY_START_EPOCH, startEpochMillis)
        putLong(KEY_WORLD_DAY, worldDay)
        putString(KEY_WORLD_PERIOD, worldPeriod.id)
        putString(KEY_CATEGORY, category.id)
        putBoolean(KEY_IS_SERVER, isServerEvent)
        putString(KEY_AUTHOR, authorName)
        putLong(KEY_CREATED_AT, createdAt)
        putBoolean(KEY_REMIND, remind)
    }

    // ── Serialização de rede ─────────────────────────────────────────────────

    fun writeToBuf(buf: RegistryFriendlyByteBuf) {
        buf.writeUtf(id, MAX_ID_LENGTH)
        buf.writeUtf(title, MAX_TITLE_LENGTH)
        buf.writeUtf(description, MAX_DESCRIPTION_LENGTH)
        // The fixed limits 16 and 24 must match the ones used in readFromBuf, or reading fails on
        // longer ids.
        buf.writeUtf(clockMode.id, 16)
        buf.writeLong(startEpochMillis)
        buf.writeLong(worldDay)
        buf.writeUtf(worldPeriod.id, 16)
        buf.writeUtf(category.id, 24)
        buf.writeBoolean(isServerEvent)
        buf.writeUtf(authorName, MAX_AUTHOR_LENGTH)
        buf.writeLong(createdAt)
        buf.writeBoolean(remind)
    }

    companion object {
        const val MAX_ID_LENGTH = 64
        const val MAX_TITLE_LENGTH = 64
        const val MAX_DESCRIPTION_LENGTH = 500
        const val MAX_AUTHOR_LENGTH = 48

        /** Epoch máximo aceito para eventos em tempo real. */
        const val MAX_SAFE_EPOCH_MILLIS = 4_102_444_800_000L

        /** Dia máximo aceito para eventos em tempo de mundo. */
        const val MAX_SAFE_WORLD_DAY = 1_000_000_000L

        private const val KEY_ID = "id"
        private const val KEY_TITLE = "title"
        private const val KEY_DESCRIPTION = "description"
        private const val KEY_CLOCK_MODE = "clock_mode"
        private const val KEY_START_EPOCH = "start_epoch"
        private const val KEY_WORLD_DAY = "world_day"
        private const val KEY_WORLD_PERIOD = "world_period"
        private const val KEY_CATEGORY = "category"
        private const val KEY_IS_SERVER = "is_server"
        private const val KEY_AUTHOR = "author"
        private const val KEY_CREATED_AT = "created_at"
        private const val KEY_REMIND = "remind"

        fun fromNbt(tag: CompoundTag): CalendarEvent? {
            val title = tag.getString(KEY_TITLE).trim()
            // Events without a title are discarded on load, and callers must handle the null.
            if (title.isBlank()) return null

            return CalendarEvent(
                id = tag.getString(KEY_ID).trim().ifBlank { UUID.randomUUID().toString() }.take(MAX_ID_LENGTH),
                title = title.take(MAX_TITLE_LENGTH),
                description = tag.getString(KEY_DESCRIPTION).take(MAX_DESCRIPTION_LENGTH),
                clockMode = CalendarClockMode.fromId(tag.getString(KEY_CLOCK_MODE)),
                startEpochMillis = tag.getLong(KEY_START_EPOCH).coerceIn(0L, MAX_SAFE_EPOCH_MILLIS),
                worldDay = tag.getLong(KEY_WORLD_DAY).coerceIn(0L, MAX_SAFE_WORLD_DAY),
                worldPeriod = WorldTimePeriod.fromId(tag.getString(KEY_WORLD_PERIOD)),
                category = CalendarCategory.fromId(tag.getString(KEY_CATEGORY)),
                isServerEvent = tag.getBoolean(KEY_IS_SERVER),
                authorName = tag.getString(KEY_AUTHOR).take(MAX_AUTHOR_LENGTH),
                createdAt = tag.getLong(KEY_CREATED_AT).coerceAtLeast(0L),
                remind = if (tag.contains(KEY_REMIND)) tag.getBoolean(KEY_REMIND) else true,
            )
        }

        /**
         * Fields must be read in exactly the order writeToBuf writes them, with the same length
         * limits. Unlike fromNbt, a blank id or title is not repaired here, so sanitize should
         * follow when the data is not trusted.
         */
        fun readFromBuf(buf: RegistryFriendlyByteBuf): CalendarEvent = CalendarEvent(
            id = buf.readUtf(MAX_ID_LENGTH),
            title = buf.readUtf(MAX_TITLE_LENGTH),
            description = buf.readUtf(MAX_DESCRIPTION_LENGTH),
            clockMode = CalendarClockMode.fromId(buf.readUtf(16)),
            startEpochMillis = buf.readLong().coerceIn(0L, MAX_SAFE_EPOCH_MILLIS),
            worldDay = buf.readLong().coerceIn(0L, MAX_SAFE_WORLD_DAY),
            worldPeriod = WorldTimePeriod.fromId(buf.readUtf(16)),
            category = CalendarCategory.fromId(buf.readUtf(24)),
            isServerEvent = buf.readBoolean(),
            authorName = buf.readUtf(MAX_AUTHOR_LENGTH),
            createdAt = buf.readLong().coerceAtLeast(0L),
            remind = buf.readBoolean(),
        )

        // ── Sanitização ──────────────────────────────────────────────────────

        fun sanitize(event: CalendarEvent, forceServerFlag: Boolean? = null): CalendarEvent? {
            // The title is forced onto one line: "\r\n" is replaced first so it becomes one space,
            // not two. Trimming happens before truncation, so leading spaces don't use up the 64
            // characters.
            val title = event.title
                .replace("\r\n", " ")
                .replace('\n', ' ')
                .replace('\r', ' ')
                .trim()
                .take(MAX_TITLE_LENGTH)
            if (title.isBlank()) return null

            // Line breaks are kept in the description but normalized to "\n". For example,
            // "a\r\nb\rc" becomes "a\nb\nc".
            val description = event.description
                .replace("\r\n", "\n")
                .replace('\r', '\n')
                .trim()
                .take(MAX_DESCRIPTION_LENGTH)

            return event.copy(
                id = event.id.trim().take(MAX_ID_LENGTH).ifBlank { UUID.randomUUID().toString() },
                title = title,
                description = description,
                startEpochMillis = event.startEpochMillis.coerceIn(0L, MAX_SAFE_EPOCH_MILLIS),
                worldDay = event.worldDay.coerceIn(0L, MAX_SAFE_WORLD_DAY),
                isServerEvent = forceServerFlag ?: event.isServerEvent,
                authorName = event.authorName.trim().take(MAX_AUTHOR_LENGTH),
                createdAt = event.createdAt.coerceAtLeast(0L),
            )
        }

        fun sanitizeList(
            events: List<CalendarEvent>,
            maxCount: Int,
            forceServerFlag: Boolean? = null,
        ): List<CalendarEvent> {
            val usedIds = HashSet<String>()
            // Capacity is capped at maxCount, so a large incoming list never pre-allocates more
            // than the list can hold.
            val sanitized = ArrayList<CalendarEvent>(minOf(events.size, maxCount))

            for (raw in events) {
                // Events with a blank title after sanitizing are dropped and don't count toward
                // maxCount.
                val clean = sanitize(raw, forceServerFlag) ?: continue
                // A repeated id keeps the first event and gives later ones a fresh random UUID, so
                // the list never holds two events with the same id. The UUID is also recorded so
                // it cannot be reused.
                val event = if (usedIds.add(clean.id)) {
                    clean
                } else {
                    clean.copy(id = UUID.randomUUID().toString()).also { usedIds.add(it.id) }
                }
                sanitized.add(event)
                // The list is cut at maxCount in input order, before sorting, so the events that
                // are kept are the earliest in the input, not the earliest in time.
                if (sanitized.size >= maxCount) break
            }

            return sortEvents(sanitized)
        }

        /**
         * Ordena eventos de forma determinística:
         * por modo de relógio, depois pelo momento (epoch ou dia do mundo), período,
         * eventos de servidor primeiro e, por fim, título.
         */
        fun sortEvents(events: List<CalendarEvent>): List<CalendarEvent> =
            events.sortedWith(
                compareBy<CalendarEvent> { it.clockMode.ordinal }
                    .thenBy { if (it.clockMode == CalendarClockMode.REAL_TIME) it.startEpochMillis else it.worldDay }
                    .thenBy { if (it.clockMode == CalendarClockMode.WORLD_TIME) it.worldPeriod.startTick else 0 }
                    .thenByDescending { it.isServerEvent }
                    .thenBy { it.title.lowercase(Locale.ROOT) }
            )
    }
}
