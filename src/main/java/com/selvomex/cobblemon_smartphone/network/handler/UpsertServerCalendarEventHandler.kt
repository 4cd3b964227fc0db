/*
 * Server handler that lets a player with operator permission create or edit a calendar event.
 * After each change it broadcasts the full event list to every online player and can announce a
 * new event as a social post. It runs on the server thread, requires the calendar feature and
 * CalendarServerData.OP_PERMISSION_LEVEL, and stops if upsertEvent returns null.
 */
package com.selvomex.cobblemon_smartphone.network.handler

import com.cobblemon.mod.common.api.net.ServerNetworkPacketHandler
import com.selvomex.cobblemon_smartphone.CobblemonSmartphone
import com.selvomex.cobblemon_smartphone.calendar.CalendarClockMode
import com.selvomex.cobblemon_smartphone.calendar.CalendarServerData
import com.selvomex.cobblemon_smartphone.calendar.CalendarTimeUtils
import com.selvomex.cobblemon_smartphone.network.packet.SyncServerCalendarPacket
import com.selvomex.cobblemon_smartphone.network.packet.UpsertServerCalendarEventPacket
import com.selvomex.cobblemon_smartphone.social.SocialData
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerPlayer

object UpsertServerCalendarEventHandler : ServerNetworkPacketHandler<UpsertServerCalendarEventPacket> {
    override fun handle(packet: UpsertServerCalendarEventPacket, server: MinecraftServer, player: ServerPlayer) {
        server.execute {
            if (!CobblemonSmartphone.config.features.enableCalendar) return@execute
            if (!player.hasPermissions(CalendarServerData.OP_PERMISSION_LEVEL)) return@execute

            val data = CalendarServerData.get(server)
            // This must be read before upsertEvent changes the store. It separates a create from
            // an edit, so only new events are announced.
            val existedBefore = data.getById(packet.event.id) != null
            val saved = data.upsertEvent(packet.event, player.gameProfile.name) ?: return@execute

            // Every online player receives the whole list, not just the changed event, after each
            // successful upsert.
            val sync = SyncServerCalendarPacket(data.listEvents())
            server.playerList.players.forEach { sync.sendToPlayer(it) }

            if (packet.announceInSocial && !existedBefore && CobblemonSmartphone.config.features.enableSocial) {
                // The limit is never below 64 characters, so a configured 20 becomes 64 and the
                // text is cut at 64.
                val maxLen = CobblemonSmartphone.config.social.maxPostLength.coerceAtLeast(64)
                val tail = buildString {
                    append("[Calendar] ")
                    append(saved.title)
                    append('\n')
                    // Real-time events show a UTC timestamp with a hint to check local time.
                    // World-clock events show worldDay + 1, so stored day 0 reads "World Day 1",
                    // followed by the period id with underscores turned into spaces.
                    if (saved.clockMode == CalendarClockMode.REAL_TIME) {
                        append(CalendarTimeUtils.formatUtcDateTime(saved.startEpochMillis))
                        append(" (check Calendar for your local time)")
                    } else {
                        append("World Day ")
                        append(saved.worldDay + 1)
                        append(" (")
                        append(saved.worldPeriod.id.replace('_', ' '))
                        append(')')
                    }
                    if (saved.description.isNotBlank()) {
                        append('\n')
                        append(saved.description)
                    }
                }.take(maxLen)
                // The post is made under the operator's own UUID and name, with null as the last
                // argument.
                SocialData.get(server).addPost(player.uuid, player.gameProfile.name, tail, null)
            }
        }
    }
}
