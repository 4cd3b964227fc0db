package com.selvomex.cobblemon_smartphone.network

import com.selvomex.cobblemon_smartphone.calendar.CalendarPersonalStorage
import com.selvomex.cobblemon_smartphone.calendar.CalendarServerData
import com.selvomex.cobblemon_smartphone.network.packet.SyncActionOrderPacket
import com.selvomex.cobblemon_smartphone.network.packet.SyncEnergyConfigPacket
import com.selvomex.cobblemon_smartphone.network.packet.SyncHiddenActionsPacket
import com.selvomex.cobblemon_smartphone.network.packet.SyncNotesPacket
import com.selvomex.cobblemon_smartphone.network.packet.SyncPersonalCalendarPacket
import com.selvomex.cobblemon_smartphone.network.packet.SyncQuickActionsPacket
import com.selvomex.cobblemon_smartphone.network.packet.SyncServerCalendarPacket
import com.selvomex.cobblemon_smartphone.util.ActionOrderStorage
import com.selvomex.cobblemon_smartphone.util.HiddenActionsStorage
import com.selvomex.cobblemon_smartphone.util.NotesStorage
import com.selvomex.cobblemon_smartphone.util.QuickActionBindingsStorage
import net.minecraft.server.level.ServerPlayer
import net.neoforged.neoforge.event.entity.player.PlayerEvent

/**
 * What a joining player's client needs from the server: its config and the player's saved
 * preferences.
 */
object SmartphoneLoginSync {
    fun onPlayerLoggedIn(event: PlayerEvent.PlayerLoggedInEvent) {
        val player = event.entity as? ServerPlayer ?: return
        SyncEnergyConfigPacket.fromServerConfig().sendToPlayer(player)
        SyncActionOrderPacket(ActionOrderStorage.read(player)).sendToPlayer(player)
        SyncQuickActionsPacket(QuickActionBindingsStorage.read(player)).sendToPlayer(player)
        SyncHiddenActionsPacket(HiddenActionsStorage.read(player)).sendToPlayer(player)
        SyncNotesPacket(NotesStorage.read(player)).sendToPlayer(player)
        val canManage = player.hasPermissions(CalendarServerData.OP_PERMISSION_LEVEL)
        SyncPersonalCalendarPacket(CalendarPersonalStorage.read(player), canManage).sendToPlayer(player)
        SyncServerCalendarPacket(CalendarServerData.get(player.server).listEvents()).sendToPlayer(player)
    }
}
