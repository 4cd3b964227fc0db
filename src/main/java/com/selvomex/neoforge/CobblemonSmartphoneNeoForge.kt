/*
 * Wires the mod into NeoForge when it loads. The constructor loads the config, registers items and
 * recipe serializers on the mod bus, and adds listeners on two buses. Lifecycle, registration,
 * capability and client-setup events go on the mod bus. Commands, reload listeners, player login
 * and logout, server ticks and shutdown go on the game bus (NeoForge.EVENT_BUS). Client-only
 * listeners are added only when the physical side is the client. The data-pack loaders run as
 * reload listeners, and their contents are pushed to players whenever data packs are synced.
 */
package com.selvomex.neoforge

import com.selvomex.cobblemon_smartphone.CobblemonSmartphone
import com.selvomex.cobblemon_smartphone.actions.BuiltInActions
import com.selvomex.cobblemon_smartphone.api.DatapackActionLoader
import com.selvomex.cobblemon_smartphone.client.RotomInteractionClientHandler
import com.selvomex.cobblemon_smartphone.client.gui.SmartphoneNotificationRenderer
import com.selvomex.cobblemon_smartphone.client.keybind.SmartphoneKeybinds
import com.selvomex.cobblemon_smartphone.client.render.RotomPlayerRenderLayer
import com.selvomex.cobblemon_smartphone.client.render.RotomWorldRenderer
import com.selvomex.cobblemon_smartphone.command.SmartphoneCommands
import com.selvomex.cobblemon_smartphone.config.SmartphoneConfig
import com.selvomex.cobblemon_smartphone.item.SmartphoneColor
import com.selvomex.cobblemon_smartphone.network.CobblemonSmartphoneNetwork
import com.selvomex.cobblemon_smartphone.network.SmartphoneLoginSync
import com.selvomex.cobblemon_smartphone.network.handler.ExecuteDatapackActionHandler
import com.selvomex.cobblemon_smartphone.network.packet.SyncDatapackActionsPacket
import com.selvomex.cobblemon_smartphone.network.packet.SyncDatapackScreensPacket
import com.selvomex.cobblemon_smartphone.network.packet.SyncSmartphoneSkinsPacket
import com.selvomex.cobblemon_smartphone.registry.CobblemonSmartphoneGpsItems
import com.selvomex.cobblemon_smartphone.registry.CobblemonSmartphoneItems
import com.selvomex.cobblemon_smartphone.registry.CobblemonSmartphoneRecipeSerializers
import com.selvomex.cobblemon_smartphone.server.RotomAutoScannerManager
import com.selvomex.cobblemon_smartphone.server.RotomServerManager
import com.selvomex.cobblemon_smartphone.skin.DatapackSkinLoader
import com.selvomex.cobblemon_smartphone.skin.SmartphoneSkinRegistry
import com.selvomex.cobblemon_smartphone.social.SocialCommand
import com.selvomex.cobblemon_smartphone.social.SocialEvents
import com.selvomex.cobblemon_smartphone.social.SocialServerEvents
import com.selvomex.cobblemon_smartphone.theme.SmartphoneThemeHelper
import com.selvomex.cobblemon_smartphone.ui.datapack.DatapackScreenExecutor
import com.selvomex.cobblemon_smartphone.ui.datapack.DatapackScreenLoader
import com.selvomex.neoforge.energy.SmartphoneNeoForgeEnergyStorage
import net.minecraft.client.Minecraft
import net.minecraft.client.renderer.entity.player.PlayerRenderer
import net.minecraft.server.level.ServerPlayer
import net.neoforged.api.distmarker.Dist
import net.neoforged.bus.api.IEventBus
import net.neoforged.fml.common.Mod
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent
import net.neoforged.fml.loading.FMLEnvironment
import net.neoforged.neoforge.capabilities.Capabilities
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent
import net.neoforged.neoforge.client.event.EntityRenderersEvent
import net.neoforged.neoforge.client.event.ModelEvent
import net.neoforged.neoforge.client.event.RegisterItemDecorationsEvent
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent
import net.neoforged.neoforge.client.event.RenderLevelStageEvent
import net.neoforged.neoforge.common.NeoForge
import net.neoforged.neoforge.event.AddReloadListenerEvent
import net.neoforged.neoforge.event.OnDatapackSyncEvent
import net.neoforged.neoforge.event.RegisterCommandsEvent
import net.neoforged.neoforge.event.entity.player.PlayerEvent
import net.neoforged.neoforge.event.server.ServerStoppedEvent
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
        // Set before any registration or listener below, so everything that runs later finds it;
        // load() returns the parsed value, and this assignment is what the rest of the mod reads.
        CobblemonSmartphone.config = SmartphoneConfig.load()
        CobblemonSmartphoneItems.register(modBus)
        CobblemonSmartphoneGpsItems.register(modBus)
        CobblemonSmartphoneRecipeSerializers.register(modBus)
        // Payload types have to be registered in this event for the packets, including those sent
        // in syncDatapacks, to be known when they are sent and received.
        modBus.addListener(RegisterPayloadHandlersEvent::class.java, CobblemonSmartphoneNetwork::register)
        modBus.addListener(RegisterCapabilitiesEvent::class.java, ::registerCapabilities)
        // SocialEvents registers during common setup, which runs after registration has finished,
        // not in the constructor.
        modBus.addListener(FMLCommonSetupEvent::class.java) { SocialEvents.register() }
        registerServerEvents()
        // A dedicated server skips this, so the client-only listeners and the client classes they
        // use are never reached there.
        if (FMLEnvironment.dist == Dist.CLIENT) registerClient(modBus)
        CobblemonSmartphone.LOGGER.info("Cobblemon Smartphone loaded")
    }

    /** Other mods' chargers push energy into every smartphone. */
    private fun registerCapabilities(event: RegisterCapabilitiesEvent) {
        // One item per SmartphoneColor entry, so a new colour is covered without changing this
        // list.
        val phones = SmartphoneColor.entries.map(CobblemonSmartphoneItems::getSmartphone).toTypedArray()
        // Each capability lookup builds a fresh SmartphoneNeoForgeEnergyStorage around the queried
        // stack; the lambda ignores the context argument, and the spread passes the array as the
        // vararg of items.
        event.registerItem(Capabilities.EnergyStorage.ITEM, { stack, _ -> SmartphoneNeoForgeEnergyStorage(stack) }, *phones)
    }

    private fun registerServerEvents() {
        // Server and player events are posted on the game bus, not the mod bus, so these listeners
        // go here.
        val bus = NeoForge.EVENT_BUS
        bus.addListener(RegisterCommandsEvent::class.java) { event ->
            SmartphoneCommands.register(event.dispatcher)
            SocialCommand.register(event.dispatcher)
        }
        bus.addListener(AddReloadListenerEvent::class.java) { event ->
            event.addListener(DatapackScreenLoader)
            event.addListener(DatapackActionLoader)
            event.addListener(DatapackSkinLoader)
        }
        // Posted for a joining player and after a reload, so the packets built in syncDatapacks
        // carry the loaders' current data.
        bus.addListener(OnDatapackSyncEvent::class.java, ::syncDatapacks)
        bus.addListener(PlayerEvent.PlayerLoggedInEvent::class.java) { event ->
            val player = event.entity as? ServerPlayer ?: return@addListener
            SmartphoneLoginSync.onPlayerLoggedIn(event)
            SocialServerEvents.onLogin(player)
            RotomServerManager.onPlayerJoin(player)
        }
        bus.addListener(PlayerEvent.PlayerLoggedOutEvent::class.java) { event ->
            val player = event.entity as? ServerPlayer ?: return@addListener
            SocialServerEvents.onLogout(player)
            RotomServerManager.onPlayerDisconnect(player)
            // These two take only the UUID, so their per-player entries are dropped by id rather
            // than through the player object.
            DatapackScreenExecutor.onPlayerDisconnect(player.uuid)
            ExecuteDatapackActionHandler.onPlayerDisconnect(player.uuid)
        }
        // Post fires once per server tick after the tick's work; social state advances before
        // Rotom state.
        bus.addListener(ServerTickEvent.Post::class.java) { event ->
            SocialServerEvents.tick(event.server)
            RotomServerManager.tick(event.server)
        }
        // Rotom state is cleared while the server is still stopping; social state waits for
        // ServerStoppedEvent below.
        bus.addListener(ServerStoppingEvent::class.java) {
            RotomServerManager.clearAll()
            RotomAutoScannerManager.clearAll()
        }
        bus.addListener(ServerStoppedEvent::class.java) { SocialServerEvents.onServerStopped() }
    }

    private fun registerClient(modBus: IEventBus) {
        // Key mappings must be registered in this mod-bus event to exist in the controls menu.
        modBus.addListener(RegisterKeyMappingsEvent::class.java, SmartphoneKeybinds::register)
        modBus.addListener(FMLClientSetupEvent::class.java) {
            // The two providers are lambdas, so each call reads the current client player and
            // resource manager at that moment, not values captured at setup.
            BuiltInActions.register()
            SmartphoneThemeHelper.clientPlayerProvider = { Minecraft.getInstance().player }
            SmartphoneSkinRegistry.clientResourceManagerProvider = { Minecraft.getInstance().resourceManager }
            RotomInteractionClientHandler.register()
        }
        // One decorator per colour's item draws SmartphoneNotificationRenderer's overlay at the
        // slot's x and y.
        modBus.addListener(RegisterItemDecorationsEvent::class.java) { event ->
            SmartphoneColor.entries.forEach { color ->
                event.register(CobblemonSmartphoneItems.getSmartphone(color)) { graphics, _, stack, x, y ->
                    SmartphoneNotificationRenderer.renderItemDecoration(graphics, stack, x, y)
                    true
                }
            }
        }
        // The Rotom phone's client side: the floating Rotom on both player renderers, the models it
        // is drawn with, and its part of the level render.
        modBus.addListener(EntityRenderersEvent.AddLayers::class.java) { event ->
            event.skins.forEach { skin -> (event.getSkin(skin) as? PlayerRenderer)?.let { it.addLayer(RotomPlayerRenderLayer(it)) } }
        }
        // Standalone models tied to no item or block are only loaded and baked when registered
        // here: the base Rotom model, each colour's model and each hand model.
        modBus.addListener(ModelEvent.RegisterAdditional::class.java) { event ->
            event.register(RotomPlayerRenderLayer.ROTOM_MODEL_LOCATION)
            RotomPlayerRenderLayer.ROTOM_COLOR_MODELS.values.forEach(event::register)
            RotomPlayerRenderLayer.SMARTPHONE_HAND_MODELS.values.forEach(event::register)
        }
        // RenderLevelStageEvent is posted on the game bus, so this listener is not added to
        // modBus.
        NeoForge.EVENT_BUS.addListener(RenderLevelStageEvent::class.java, RotomWorldRenderer::onRenderLevelStage)
    }

    /** A joining player, or every player after a reload, is sent the data packs' screens, apps and skins. */
    private fun syncDatapacks(event: OnDatapackSyncEvent) {
        // Each packet is built once per event and the same object goes to every relevant player,
        // so all of them receive the same snapshot of the loaders.
        val screens = SyncDatapackScreensPacket(DatapackScreenLoader.getSyncPayloads())
        val actions = SyncDatapackActionsPacket(DatapackActionLoader.getSyncData())
        val skins = SyncSmartphoneSkinsPacket(DatapackSkinLoader.skins)
        event.relevantPlayers.forEach { player ->
            screens.sendToPlayer(player)
            actions.sendToPlayer(player)
            skins.sendToPlayer(player)
        }
    }
}
