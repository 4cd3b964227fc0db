package com.selvomex.neoforge

import com.selvomex.cobblemon_smartphone.CobblemonSmartphone
import com.selvomex.cobblemon_smartphone.api.DatapackActionLoader
import com.selvomex.cobblemon_smartphone.client.RotomInteractionClientHandler
import com.selvomex.cobblemon_smartphone.client.render.RotomPlayerRenderLayer
import com.selvomex.cobblemon_smartphone.client.render.RotomWorldRenderer
import com.selvomex.cobblemon_smartphone.config.SmartphoneConfig
import com.selvomex.cobblemon_smartphone.network.CobblemonSmartphoneNetwork
import com.selvomex.cobblemon_smartphone.network.SmartphoneLoginSync
import com.selvomex.cobblemon_smartphone.network.packet.SyncDatapackActionsPacket
import com.selvomex.cobblemon_smartphone.network.packet.SyncDatapackScreensPacket
import com.selvomex.cobblemon_smartphone.registry.CobblemonSmartphoneGpsItems
import com.selvomex.cobblemon_smartphone.registry.CobblemonSmartphoneItems
import com.selvomex.cobblemon_smartphone.registry.CobblemonSmartphoneRecipeSerializers
import com.selvomex.cobblemon_smartphone.server.RotomAutoScannerManager
import com.selvomex.cobblemon_smartphone.server.RotomServerManager
import com.selvomex.cobblemon_smartphone.ui.datapack.DatapackScreenLoader
import net.minecraft.client.renderer.entity.player.PlayerRenderer
import net.minecraft.server.level.ServerPlayer
import net.neoforged.bus.api.IEventBus
import net.neoforged.fml.common.Mod
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent
import net.neoforged.neoforge.client.event.EntityRenderersEvent
import net.neoforged.neoforge.client.event.ModelEvent
import net.neoforged.neoforge.client.event.RenderLevelStageEvent
import net.neoforged.neoforge.common.NeoForge
import net.neoforged.neoforge.event.AddReloadListenerEvent
import net.neoforged.neoforge.event.OnDatapackSyncEvent
import net.neoforged.neoforge.event.entity.player.PlayerEvent
import net.neoforged.neoforge.event.server.ServerStoppingEvent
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
        CobblemonSmartphoneItems.register(modBus)
        CobblemonSmartphoneGpsItems.register(modBus)
        CobblemonSmartphoneRecipeSerializers.register(modBus)
        modBus.addListener(RegisterPayloadHandlersEvent::class.java, CobblemonSmartphoneNetwork::register)
        NeoForge.EVENT_BUS.addListener(PlayerEvent.PlayerLoggedInEvent::class.java, SmartphoneLoginSync::onPlayerLoggedIn)
        NeoForge.EVENT_BUS.addListener(AddReloadListenerEvent::class.java) { event ->
            event.addListener(DatapackScreenLoader)
            event.addListener(DatapackActionLoader)
        }
        NeoForge.EVENT_BUS.addListener(OnDatapackSyncEvent::class.java, ::syncDatapacks)

        modBus.addListener(FMLClientSetupEvent::class.java) { RotomInteractionClientHandler.register() }

        // The Rotom phone's client side: the floating Rotom on both player renderers, the models it
        // is drawn with, and its part of the level render.
        modBus.addListener(EntityRenderersEvent.AddLayers::class.java) { event ->
            event.skins.forEach { skin -> (event.getSkin(skin) as? PlayerRenderer)?.let { it.addLayer(RotomPlayerRenderLayer(it)) } }
        }
        modBus.addListener(ModelEvent.RegisterAdditional::class.java) { event ->
            event.register(RotomPlayerRenderLayer.ROTOM_MODEL_LOCATION)
            RotomPlayerRenderLayer.ROTOM_COLOR_MODELS.values.forEach(event::register)
            RotomPlayerRenderLayer.SMARTPHONE_HAND_MODELS.values.forEach(event::register)
        }
        NeoForge.EVENT_BUS.addListener(RenderLevelStageEvent::class.java, RotomWorldRenderer::onRenderLevelStage)

        // The Rotom phone's server side: its tick, and what a player brings and leaves behind.
        NeoForge.EVENT_BUS.addListener(ServerTickEvent.Post::class.java) { RotomServerManager.tick(it.server) }
        NeoForge.EVENT_BUS.addListener(PlayerEvent.PlayerLoggedInEvent::class.java) { event ->
            (event.entity as? ServerPlayer)?.let(RotomServerManager::onPlayerJoin)
        }
        NeoForge.EVENT_BUS.addListener(PlayerEvent.PlayerLoggedOutEvent::class.java) { event ->
            (event.entity as? ServerPlayer)?.let(RotomServerManager::onPlayerDisconnect)
        }
        NeoForge.EVENT_BUS.addListener(ServerStoppingEvent::class.java) {
            RotomServerManager.clearAll()
            RotomAutoScannerManager.clearAll()
        }
        CobblemonSmartphone.LOGGER.info("Cobblemon Smartphone loaded")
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
