package com.selvomex.neoforge

import com.selvomex.cobblemon_smartphone.CobblemonSmartphone
import com.selvomex.cobblemon_smartphone.api.DatapackActionLoader
import com.selvomex.cobblemon_smartphone.config.SmartphoneConfig
import com.selvomex.cobblemon_smartphone.network.CobblemonSmartphoneNetwork
import com.selvomex.cobblemon_smartphone.registry.CobblemonSmartphoneGpsItems
import com.selvomex.cobblemon_smartphone.network.SmartphoneLoginSync
import com.selvomex.cobblemon_smartphone.network.packet.SyncDatapackActionsPacket
import com.selvomex.cobblemon_smartphone.network.packet.SyncDatapackScreensPacket
import com.selvomex.cobblemon_smartphone.social.SocialCommand
import com.selvomex.cobblemon_smartphone.social.SocialEvents
import com.selvomex.cobblemon_smartphone.social.SocialServerEvents
import com.selvomex.cobblemon_smartphone.ui.datapack.DatapackScreenLoader
import net.minecraft.server.level.ServerPlayer
import net.neoforged.bus.api.IEventBus
import net.neoforged.fml.common.Mod
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent
import net.neoforged.neoforge.common.NeoForge
import net.neoforged.neoforge.event.AddReloadListenerEvent
import net.neoforged.neoforge.event.OnDatapackSyncEvent
import net.neoforged.neoforge.event.RegisterCommandsEvent
import net.neoforged.neoforge.event.entity.player.PlayerEvent
import net.neoforged.neoforge.event.server.ServerStoppedEvent
import net.neoforged.neoforge.event.tick.ServerTickEvent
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
        modBus.addListener(FMLCommonSetupEvent::class.java) { SocialEvents.register() }
        registerSocial()
        CobblemonSmartphoneGpsItems.register(modBus)
        NeoForge.EVENT_BUS.addListener(PlayerEvent.PlayerLoggedInEvent::class.java, SmartphoneLoginSync::onPlayerLoggedIn)
        NeoForge.EVENT_BUS.addListener(AddReloadListenerEvent::class.java) { event ->
            event.addListener(DatapackScreenLoader)
            event.addListener(DatapackActionLoader)
        }
        NeoForge.EVENT_BUS.addListener(OnDatapackSyncEvent::class.java, ::syncDatapacks)
        CobblemonSmartphone.LOGGER.info("Cobblemon Smartphone loaded")
    }

    private fun registerSocial() {
        val bus = NeoForge.EVENT_BUS
        bus.addListener(RegisterCommandsEvent::class.java) { SocialCommand.register(it.dispatcher) }
        bus.addListener(PlayerEvent.PlayerLoggedInEvent::class.java) { (it.entity as? ServerPlayer)?.let(SocialServerEvents::onLogin) }
        bus.addListener(PlayerEvent.PlayerLoggedOutEvent::class.java) { (it.entity as? ServerPlayer)?.let(SocialServerEvents::onLogout) }
        bus.addListener(ServerTickEvent.Post::class.java) { SocialServerEvents.tick(it.server) }
        bus.addListener(ServerStoppedEvent::class.java) { SocialServerEvents.onServerStopped() }
    }

    /** A joining player, or every player after a reload, is sent the data packs' screens and apps. */
    private fun syncDatapacks(event: OnDatapackSyncEvent) {
        val screens = SyncDatapackScreensPacket(DatapackScreenLoader.getSyncPayloads())
        val actions = SyncDatapackActionsPacket(DatapackActionLoader.getSyncData())
        event.relevantPlayers.forEach { player ->
            screens.sendToPlayer(player)
            actions.sendToPlayer(player)
        }
    }
}
