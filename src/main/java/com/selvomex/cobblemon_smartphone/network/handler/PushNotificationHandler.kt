/*
 * Client-side handler for a pushed social notification: it drops the notification when the user's
 * preferences block its type or when its actor is in MutedPlayers. Otherwise it stores the
 * notification in SocialNotificationCache and, if sound is allowed, plays a quiet, high-pitched
 * sound.
 */
package com.selvomex.cobblemon_smartphone.network.handler

import com.cobblemon.mod.common.CobblemonSounds
import com.cobblemon.mod.common.api.net.ClientNetworkPacketHandler
import com.selvomex.cobblemon_smartphone.client.social.MutedPlayers
import com.selvomex.cobblemon_smartphone.client.social.SocialMute
import com.selvomex.cobblemon_smartphone.client.social.SocialNotificationCache
import com.selvomex.cobblemon_smartphone.network.packet.PushNotificationPacket

import net.minecraft.client.Minecraft

object PushNotificationHandler : ClientNetworkPacketHandler<PushNotificationPacket> {
    override fun handle(packet: PushNotificationPacket, client: Minecraft) {
        val notif = packet.notification
        // Check preferences before caching.
        if (!SocialMute.prefs.allowsNotification(notif.type)) return
        // Muted actors are turned away before the push, so their notifications never reach the
        // cache and never make a sound.
        if (MutedPlayers.contains(notif.actorUuid)) return

        SocialNotificationCache.push(notif)

        // Play sound subject to user preference.
        if (SocialMute.prefs.allowsSound()) {
            // Volume 0.35 and pitch 1.5; the safe call skips the sound when there is no local
            // player.
            client.player?.playSound(
                CobblemonSounds.POKEDEX_OPEN,
                0.35f, 1.5f,
            )
        }
    }
}
