package com.selvomex.cobblemon_smartphone.network.handler

import com.cobblemon.mod.common.CobblemonSounds
import com.cobblemon.mod.common.api.net.ClientNetworkPacketHandler
import com.selvomex.cobblemon_smartphone.client.RotomScannerClientState
import com.selvomex.cobblemon_smartphone.client.RotomTrackerClientState
import com.selvomex.cobblemon_smartphone.network.packet.RotomAlertPacket
import net.minecraft.ChatFormatting
import net.minecraft.client.Minecraft
import net.minecraft.network.chat.Component

/**
 * Client-side handler for Rotom alerts.
 *
 * Receives wild Pokémon discovery notifications from the server and
 * displays them both as action bar messages and in chat. Shiny
 * discoveries play a different sound and use a different message.
 */
object RotomAlertHandler : ClientNetworkPacketHandler<RotomAlertPacket> {

    override fun handle(packet: RotomAlertPacket, client: Minecraft) {
        // Hands the work to the client thread, since the player, sounds and chat may only be used
        // there.
        client.execute {
            // Check if Rotom scanning is enabled before displaying alerts
            if (!RotomScannerClientState.clientConfig.enableRotom) return@execute
            // No player means no world is loaded, so the alert is dropped.
            val player = client.player ?: return@execute

            // Play alert sound (skip if muted)
            if (packet.soundAlert) {
                // Shiny finds use the shiny send-out sound at full volume and pitch; other finds
                // use a quieter, higher-pitched notification.
                if (packet.isShiny) {
                    player.playSound(CobblemonSounds.POKE_BALL_SHINY_SEND_OUT, 1.0f, 1.0f)
                } else {
                    player.playSound(CobblemonSounds.FISHING_NOTIFICATION, 0.8f, 1.2f)
                }
            }

            // Build the action bar message
            val prefix = Component.literal("[Rotom] ").withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD)

            // Shiny alerts show only species and distance, while target alerts also show IV
            // percent and nature with its first letter capitalised.
            val mainMessage = if (packet.isShiny) {
                Component.empty()
                    .append(prefix)
                    .append(
                        Component.translatable(
                            "cobblemon_smartphone.rotom.alert_shiny",
                            packet.speciesName,
                            packet.distance
                        ).withStyle(ChatFormatting.YELLOW)
                    )
            } else {
                Component.empty()
                    .append(prefix)
                    .append(
                        Component.translatable(
                            "cobblemon_smartphone.rotom.alert_target",
                            packet.speciesName,
                            packet.ivPercent,
                            packet.nature.replaceFirstChar { it.uppercase() },
                            packet.distance
                        ).withStyle(ChatFormatting.AQUA)
                    )
            }

            // Display as action bar (overlay text above hotbar)
            player.displayClientMessage(mainMessage, true)

            // Also send to chat log
            player.displayClientMessage(mainMessage, false)

            // Notify the tracker state
            RotomTrackerClientState.onAlert(packet)
        }
    }
}
