/*
 * Connects the smartphone mod's client code to NeoForge's game event bus, on the client only. Each
 * client tick it first drains pending keybinding clicks into their actions, then advances the
 * feature states and managers once in a fixed order. Each HUD render draws the phone overlays, but
 * an active Rotom drone replaces all of them with its own view. On logout it clears or resets
 * per-session client state and reloads the config. The handlers keep no fields of their own; they
 * work on shared singleton state objects.
 */
package com.selvomex.neoforge

import com.selvomex.cobblemon_smartphone.CobblemonSmartphone
import com.selvomex.cobblemon_smartphone.api.SmartphoneActionRegistry
import com.selvomex.cobblemon_smartphone.client.CalendarClientState
import com.selvomex.cobblemon_smartphone.client.GpsClientState
import com.selvomex.cobblemon_smartphone.client.NotesClientState
import com.selvomex.cobblemon_smartphone.client.RotomDialogueClientState
import com.selvomex.cobblemon_smartphone.client.RotomDroneClientManager
import com.selvomex.cobblemon_smartphone.client.RotomScannerClientState
import com.selvomex.cobblemon_smartphone.client.RotomTrackerClientState
import com.selvomex.cobblemon_smartphone.client.StructureCompassClientState
import com.selvomex.cobblemon_smartphone.client.gui.CallOverlay
import com.selvomex.cobblemon_smartphone.client.gui.GpsCompassOverlay
import com.selvomex.cobblemon_smartphone.client.gui.RotomDialogueOverlay
import com.selvomex.cobblemon_smartphone.client.gui.RotomDroneOverlay
import com.selvomex.cobblemon_smartphone.client.gui.RotomTrackerOverlay
import com.selvomex.cobblemon_smartphone.client.gui.StructureCompassOverlay
import com.selvomex.cobblemon_smartphone.client.keybind.QuickActionDispatcher
import com.selvomex.cobblemon_smartphone.client.keybind.SmartphoneKeybinds
import com.selvomex.cobblemon_smartphone.client.render.RotomClientManager
import com.selvomex.cobblemon_smartphone.client.social.CallClientTicker
import com.selvomex.cobblemon_smartphone.client.social.SocialClientSession
import com.selvomex.cobblemon_smartphone.client.social.SocialPhotoClient
import com.selvomex.cobblemon_smartphone.config.SmartphoneConfig
import com.selvomex.cobblemon_smartphone.ui.datapack.DatapackScreenClientState
import com.selvomex.cobblemon_smartphone.util.SmartphoneHelper
import com.selvomex.neoforge.keybind.NeoForgeSmartphoneKeybindHandler

import net.minecraft.client.Minecraft
import net.neoforged.api.distmarker.Dist
import net.neoforged.api.distmarker.OnlyIn
import net.neoforged.bus.api.SubscribeEvent
import net.neoforged.fml.common.EventBusSubscriber
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent
import net.neoforged.neoforge.client.event.ClientTickEvent
import net.neoforged.neoforge.client.event.RenderGuiEvent

/**
 * The annotations register these handlers automatically on the client game bus, so nothing
 * constructs or registers the object by hand.
 */
@OnlyIn(Dist.CLIENT)
@EventBusSubscriber(
    modid = "cobblemon_smartphone",
    bus = EventBusSubscriber.Bus.GAME,
    value = [Dist.CLIENT]
)
object CobblemonSmartphoneNeoForgeTickHandler {
    /**
     * Key presses are handled before the tickers, so any state a press changes is already in place
     * when the tickers run later in this same tick.
     */
    @SubscribeEvent
    fun onClientTick(event: ClientTickEvent.Post) {
        // Check if the smartphone open key has been pressed
        while (SmartphoneKeybinds.OPEN_SMARTPHONE.consumeClick()) {
            // Call the shared handler logic
            NeoForgeSmartphoneKeybindHandler.handleKeybind()
        }

        // Each while loop drains every queued click, so two presses landing in one tick run the
        // action twice rather than once.
        while (SmartphoneKeybinds.SCANNER.consumeClick()) {
            NeoForgeSmartphoneKeybindHandler.handleScannerKeybind()
        }

        // One key closes both the dialogue and the tracker overlay.
        while (SmartphoneKeybinds.DISMISS_DIALOGUE.consumeClick()) {
            RotomDialogueClientState.dismissLocalDialogue()
            RotomTrackerClientState.dismiss()
        }

        while (SmartphoneKeybinds.ROTOM_DRONE.consumeClick()) {
            RotomDroneClientManager.toggleFromKeybind()
        }

        // The key's position in the slot list is the slot number passed on, so the third
        // quick-action key calls trigger(2).
        SmartphoneKeybinds.QUICK_ACTION_SLOTS.forEachIndexed { index, key ->
            while (key.consumeClick()) {
                QuickActionDispatcher.trigger(index)
            }
        }

        // Call answer and decline go through the overlay's press methods, so a key press acts the
        // same as a press on the overlay.
        while (SmartphoneKeybinds.ANSWER_CALL.consumeClick()) {
            CallOverlay.pressAnswer()
        }
        while (SmartphoneKeybinds.DECLINE_CALL.consumeClick()) {
            CallOverlay.pressHangup()
        }

        // This is called every tick with the client instance, apart from the click draining above.
        NeoForgeSmartphoneKeybindHandler.onClientTick(Minecraft.getInstance())
        CallClientTicker.tick()
        RotomClientManager.tick()
        RotomDroneClientManager.tick()
        SocialPhotoClient.tick()
        GpsClientState.tick()
        StructureCompassClientState.tick()
        RotomTrackerClientState.tick()
        CalendarClientState.tick()
    }

    /**
     * Post fires after the vanilla HUD is drawn, so these overlays appear on top of it.
     */
    @SubscribeEvent
    fun onRenderGui(event: RenderGuiEvent.Post) {
        // While the drone is active, returning early hides the call, compass, camera, dialogue and
        // tracker overlays.
        if (RotomDroneClientManager.isActive()) {
            RotomDroneOverlay.render(event.guiGraphics)
            return
        }
        // Overlays drawn later in this list sit above earlier ones where they overlap.
        CallOverlay.render(event.guiGraphics)
        GpsCompassOverlay.render(event.guiGraphics)
        StructureCompassOverlay.render(event.guiGraphics)
        SocialPhotoClient.renderCameraOverlay(event.guiGraphics)
        RotomDialogueOverlay.render(event.guiGraphics)
        RotomTrackerOverlay.render(event.guiGraphics)
    }

    /**
     * Clearing here keeps data from the world or server being left out of the next session.
     */
    @SubscribeEvent
    fun onLogout(event: ClientPlayerNetworkEvent.LoggingOut) {
        SocialClientSession.clear()
        CalendarClientState.clear()
        NotesClientState.clear()
        GpsClientState.reset()
        StructureCompassClientState.reset()
        RotomTrackerClientState.reset()
        RotomScannerClientState.reset()
        RotomDroneClientManager.reset()
        RotomClientManager.reset()
        SmartphoneHelper.clearClientContext()
        DatapackScreenClientState.clear()
        // Drop datapack-registered actions from the world being left
        SmartphoneActionRegistry.clearDatapackActions()
        // Reload the config when logging out
        CobblemonSmartphone.config = SmartphoneConfig.load()
    }
}
