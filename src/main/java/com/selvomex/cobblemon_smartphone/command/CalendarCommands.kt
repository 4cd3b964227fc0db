/*
 * Builds the "calendar" command tree for listing, adding and removing server-wide calendar events.
 * Each branch loads CalendarServerData from the running server and reads or changes its event
 * list. After any change it sends a SyncServerCalendarPacket holding the full current list to
 * every online player. Adding and removing need CalendarServerData.OP_PERMISSION_LEVEL, while
 * listing has no permission check. Real-time events are pinned to a UTC instant, and world-time
 * events are stored as a zero-based world day plus a period.
 */
package com.selvomex.cobblemon_smartphone.command

import com.mojang.brigadier.arguments.LongArgumentType
import com.mojang.brigadier.arguments.StringArgumentType
import com.mojang.brigadier.builder.LiteralArgumentBuilder
import com.selvomex.cobblemon_smartphone.CobblemonSmartphone
import com.selvomex.cobblemon_smartphone.calendar.CalendarCategory
import com.selvomex.cobblemon_smartphone.calendar.CalendarClockMode
import com.selvomex.cobblemon_smartphone.calendar.CalendarEvent
import com.selvomex.cobblemon_smartphone.calendar.CalendarServerData
import com.selvomex.cobblemon_smartphone.calendar.CalendarTimeUtils
import com.selvomex.cobblemon_smartphone.calendar.WorldTimePeriod
import com.selvomex.cobblemon_smartphone.network.packet.SyncServerCalendarPacket
import net.minecraft.commands.CommandSourceStack
import net.minecraft.commands.Commands
import net.minecraft.network.chat.Component
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneOffset
import java.util.Locale
import java.util.UUID

/**
 * The tree is returned, not registered, so a parent command can attach it under its own literal.
 */
object CalendarCommands {

    /**
     * Every executes block returns 1 on success and 0 on a reported failure, which is the result
     * count Brigadier passes back to the caller.
     */
    fun buildSubcommand(): LiteralArgumentBuilder<CommandSourceStack> {
        return Commands.literal("calendar")
            .then(Commands.literal("list")
                .executes { ctx ->
                    val server = ctx.source.server
                    // The calendar data is fetched again on each run, so the command always sees
                    // the server's current event list.
                    val data = CalendarServerData.get(server)
                    val events = data.listEvents()
                    if (events.isEmpty()) {
                        ctx.source.sendSuccess({ Component.literal("No server calendar events scheduled.") }, false)
                    } else {
                        ctx.source.sendSuccess({ Component.literal("Server calendar events (${events.size}):") }, false)
                        events.forEach { ev ->
                            val whenStr = if (ev.clockMode == CalendarClockMode.REAL_TIME) {
                                // Real-time events print their stored UTC epoch millis. World
                                // events print worldDay + 1 because days are stored zero-based, so
                                // a stored day 0 prints as World Day 1.
                                CalendarTimeUtils.formatUtcDateTime(ev.startEpochMillis)
                            } else {
                                "World Day ${ev.worldDay + 1} (${ev.worldPeriod.id})"
                            }
                            // Only the first 8 characters of the id are shown. That short prefix
                            // is what the remove branch accepts, since it matches ids with
                            // startsWith.
                            ctx.source.sendSuccess({ Component.literal(" - [${ev.id.take(8)}] ${ev.title} | $whenStr | ${ev.category.id}") }, false)
                        }
                    }
                    // An empty list still counts as success, because the command itself did not
                    // fail.
                    1
                }
            )
            .then(Commands.literal("add")
                .requires { src -> src.hasPermission(CalendarServerData.OP_PERMISSION_LEVEL) }
                .then(Commands.literal("real")
                    .then(Commands.argument("date", StringArgumentType.word())
                        .then(Commands.argument("time", StringArgumentType.word())
                            .then(Commands.argument("category", StringArgumentType.word())
                                .then(Commands.argument("title", StringArgumentType.greedyString())
                                    .executes { ctx ->
                                        if (!CobblemonSmartphone.config.features.enableCalendar) {
                                            ctx.source.sendFailure(Component.literal("Calendar feature is disabled in config."))
                                            return@executes 0
                                        }
                                        val dateStr = StringArgumentType.getString(ctx, "date")
                                        val timeStr = StringArgumentType.getString(ctx, "time")
                                        val catStr = StringArgumentType.getString(ctx, "category")
                                        // The greedy title may contain spaces. Trimming makes a
                                        // title made only of spaces empty before it reaches
                                        // upsertEvent.
                                        val title = StringArgumentType.getString(ctx, "title").trim()
                                        
                                        // runCatching turns parse exceptions into null, so bad
                                        // input produces the usage message instead of an error.
                                        // LocalDate.parse expects the ISO form yyyy-MM-dd, so a
                                        // month of 13 fails here.
                                        val date = runCatching { LocalDate.parse(dateStr) }.getOrNull()
                                        val time = runCatching { LocalTime.parse(timeStr) }.getOrNull()
                                        // The year check runs only after both parses succeed, so
                                        // an existing year outside 1970..2099 still falls into the
                                        // same failure message.
                                        if (date == null || time == null || date.year !in 1970..2099) {
                                            ctx.source.sendFailure(Component.literal("Invalid date/time. Expected: yyyy-MM-dd HH:mm (UTC, years 1970-2099)"))
                                            return@executes 0
                                        }
                                        // The input is read as UTC wall-clock time no matter where
                                        // the server is. For example, 01:00 on the earliest
                                        // accepted day gives 3,600,000 ms.
                                        val epochMs = date.atTime(time).toInstant(ZoneOffset.UTC).toEpochMilli()
                                        // A fresh random UUID is made on every run, so issuing the
                                        // same command twice stores two separate events. The
                                        // category text is lowercased with Locale.ROOT, so the
                                        // server's locale cannot change which id is looked up.
                                        val ev = CalendarEvent(
                                            id = UUID.randomUUID().toString(),
                                            title = title,
                                            clockMode = CalendarClockMode.REAL_TIME,
                                            startEpochMillis = epochMs,
                                            category = CalendarCategory.fromId(catStr.lowercase(Locale.ROOT)),
                                            isServerEvent = true,
                                            authorName = ctx.source.textName
                                        )
                                        val server = ctx.source.server
                                        val data = CalendarServerData.get(server)
                                        // A null result means the data store rejected the event.
                                        // The success message uses the returned event, not ev, so
                                        // it shows whatever the store kept.
                                        val saved = data.upsertEvent(ev, ctx.source.textName)
                                        if (saved == null) {
                                            ctx.source.sendFailure(Component.literal("Could not create server event (limit reached or empty title)."))
                                            return@executes 0
                                        }
                                        // The packet is built after the save, so the list sent to
                                        // clients already contains the new event.
                                        val pkt = SyncServerCalendarPacket(data.listEvents())
                                        // Only players online right now get this sync.
                                        server.playerList.players.forEach { pkt.sendToPlayer(it) }
                                        // Passing true also sends the success message to other
                                        // operators, so the change is announced to them.
                                        ctx.source.sendSuccess({ Component.literal("Created server event [${saved.id.take(8)}]: ${saved.title} (${CalendarTimeUtils.formatUtcDateTime(saved.startEpochMillis)})") }, true)
                                        1
                                    }
                                )
                            )
                        )
                    )
                )
                .then(Commands.literal("world")
                    .then(Commands.argument("day", LongArgumentType.longArg(1))
                        .then(Commands.argument("period", StringArgumentType.word())
                            .then(Commands.argument("category", StringArgumentType.word())
                                .then(Commands.argument("title", StringArgumentType.greedyString())
                                    .executes { ctx ->
                                        if (!CobblemonSmartphone.config.features.enableCalendar) {
                                            // Only the two add branches check the enableCalendar
                                            // flag.
                                            ctx.source.sendFailure(Component.literal("Calendar feature is disabled in config."))
                                            return@executes 0
                                        }
                                        // longArg(1) already rejects values below 1 while parsing,
                                        // so this is always at least 1.
                                        val day1Based = LongArgumentType.getLong(ctx, "day")
                                        val periodStr = StringArgumentType.getString(ctx, "period")
                                        val catStr = StringArgumentType.getString(ctx, "category")
                                        val title = StringArgumentType.getString(ctx, "title").trim()

                                        // Unlike the real-time branch, this branch does no
                                        // validation of the period or category beyond the fromId
                                        // lookups.
                                        val ev = CalendarEvent(
                                            id = UUID.randomUUID().toString(),
                                            title = title,
                                            clockMode = CalendarClockMode.WORLD_TIME,
                                            worldDay = (day1Based - 1L).coerceAtLeast(0L),
                                            worldPeriod = WorldTimePeriod.fromId(periodStr.lowercase(Locale.ROOT)),
                                            category = CalendarCategory.fromId(catStr.lowercase(Locale.ROOT)),
                                            isServerEvent = true,
                                            authorName = ctx.source.textName
                                        )
                                        val server = ctx.source.server
                                        val data = CalendarServerData.get(server)
                                        // Same save path as the real-time branch, including the
                                        // null result on rejection.
                                        val saved = data.upsertEvent(ev, ctx.source.textName)
                                        if (saved == null) {
                                            ctx.source.sendFailure(Component.literal("Could not create server event (limit reached or empty title)."))
                                            return@executes 0
                                        }
                                        val pkt = SyncServerCalendarPacket(data.listEvents())
                                        server.playerList.players.forEach { pkt.sendToPlayer(it) }
                                        // worldDay + 1 turns the stored day back into the number
                                        // the operator typed.
                                        ctx.source.sendSuccess({ Component.literal("Created world event [${saved.id.take(8)}]: ${saved.title} (Day ${saved.worldDay + 1}, ${saved.worldPeriod.id})") }, true)
                                        1
                                    }
                                )
                            )
                        )
                    )
                )
            )
            .then(Commands.literal("remove")
                .requires { src -> src.hasPermission(CalendarServerData.OP_PERMISSION_LEVEL) }
                .then(Commands.argument("idPrefix", StringArgumentType.word())
                    .executes { ctx ->
                        val prefix = StringArgumentType.getString(ctx, "idPrefix").trim()
                        val server = ctx.source.server
                        val data = CalendarServerData.get(server)
                        val events = data.listEvents()
                        // Events are checked in listEvents order, and the first id that equals or
                        // starts with the input is chosen. A short prefix shared by several events
                        // therefore removes only the first one, and typing more characters narrows
                        // the match.
                        val match = events.firstOrNull { it.id == prefix || it.id.startsWith(prefix) }
                        if (match == null) {
                            ctx.source.sendFailure(Component.literal("No server calendar event found matching: $prefix"))
                            return@executes 0
                        }
                        // The removal uses the matched event's full id, not the typed prefix.
                        data.removeEvent(match.id)
                        // The list is read again after removing, so clients get the list without
                        // the removed event.
                        val pkt = SyncServerCalendarPacket(data.listEvents())
                        server.playerList.players.forEach { pkt.sendToPlayer(it) }
                        ctx.source.sendSuccess({ Component.literal("Removed server event: ${match.title}") }, true)
                        1
                    }
                )
            )
    }
}
