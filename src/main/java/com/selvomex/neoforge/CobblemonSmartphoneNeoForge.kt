package com.selvomex.neoforge

import com.selvomex.cobblemon_smartphone.CobblemonSmartphone
import com.selvomex.cobblemon_smartphone.calendar.CalendarPersonalStorage
import com.selvomex.cobblemon_smartphone.calendar.CalendarServerData
import com.selvomex.cobblemon_smartphone.config.SmartphoneConfig
import com.selvomex.cobblemon_smartphone.network.CobblemonSmartphoneNetwork
import com.selvomex.cobblemon_smartphone.network.packet.SyncNotesPacket
import com.selvomex.cobblemon_smartphone.network.packet.SyncPersonalCalendarPacket
import com.selvomex.cobblemon_smartphone.network.packet.SyncServerCalendarPacket
import com.selvomex.cobblemon_smartphone.util.NotesStorage
import net.minecraft.server.level.ServerPlayer
import net.neoforged.bus.api.IEventBus
import net.neoforged.fml.common.Mod
import net.neoforged.neoforge.common.NeoForge
import net.neoforged.neoforge.event.entity.player.PlayerEvent
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent

/**
 * The mod's NeoForge entry class: the loader constructs it with the mod's event bus, and it
 * creates and registers the mod's parts.
 */
@Mod("cobblemon_smartphone")
class CobblemonSmartphoneNeoForge(modBus: IEventBus) {
    init {
        CobblemonSmartphone.config = SmartphoneConfig.load()
        modBus.addListener(RegisterPayloadHandlersEvent::class.java, CobblemonSmartphoneNetwork::register)
        NeoForge.EVENT_BUS.addListener(PlayerEvent.PlayerLoggedInEvent::class.java, ::syncOnLogin)
        CobblemonSmartphone.LOGGER.info("Cobblemon Smartphone loaded")
    }

    /** What a joining player's client is sent: their notes, their personal calendar and the server's. */
    private fun syncOnLogin(event: PlayerEvent.PlayerLoggedInEvent) {
        val player = event.entity as? ServerPlayer ?: return
        SyncNotesPacket(NotesStorage.read(player)).sendToPlayer(player)
        val canManage = player.hasPermissions(CalendarServerData.OP_PERMISSION_LEVEL)
        SyncPersonalCalendarPacket(CalendarPersonalStorage.read(player), canManage).sendToPlayer(player)
        SyncServerCalendarPacket(CalendarServerData.get(player.server).listEvents()).sendToPlayer(player)
    }
}
