package com.selvomex.cobblemon_smartphone.client

import com.cobblemon.mod.common.CobblemonSounds
import com.selvomex.cobblemon_smartphone.client.gui.SmartphoneScreen
import com.selvomex.cobblemon_smartphone.client.social.SocialPhotoClient
import com.selvomex.cobblemon_smartphone.item.SmartphoneColor
import com.selvomex.cobblemon_smartphone.network.packet.SetRotomScanPriorityPacket
import net.minecraft.client.Minecraft
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.ItemStack

/**
 * Client helper methods for the smartphone item.
 */
object SmartphoneClientItemHandler {
    /**
     * Resolves the local configured scan radius.
     */
    fun getClientScanRadius(): Double = RotomScannerClientState.clientConfig.scanRadius

    /**
     * Reports whether local Rotom config currently allows manual scan targeting.
     */
    fun isClientManualScanEnabled(): Boolean = RotomScannerClientState.clientConfig.enableManualScanPriority

    /**
     * Sends a packet setting the Rotom scan priority to [entityId].
     */
    fun sendScanPriorityPacket(entityId: Int) {
        SetRotomScanPriorityPacket(entityId).sendToServer()
    }

    /**
     * Opens the smartphone UI on the client unless the camera is active.
     *
     * @return `true` when the screen was opened.
     */
    fun handleUseOnClient(player: Player, color: SmartphoneColor, stack: ItemStack): Boolean {
        // The camera takes precedence over the phone. Returning false tells the caller nothing was
        // opened and no sound was played.
        if (SocialPhotoClient.isCameraActive) return false
        Minecraft.getInstance().setScreen(SmartphoneScreen(color, stack))
        // The sound plays only after the screen has been set, at half volume and normal pitch.
        player.playSound(CobblemonSounds.POKEDEX_OPEN, 0.5f, 1.0f)
        return true
    }
}
