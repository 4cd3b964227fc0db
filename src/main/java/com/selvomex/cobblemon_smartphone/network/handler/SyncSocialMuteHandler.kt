/*
 * Applies the social mute preferences sent by the server by assigning them to SocialMute.prefs.
 */
package com.selvomex.cobblemon_smartphone.network.handler

import com.cobblemon.mod.common.api.net.ClientNetworkPacketHandler
import com.selvomex.cobblemon_smartphone.client.social.SocialMute
import com.selvomex.cobblemon_smartphone.network.packet.SyncSocialMutePacket
import net.minecraft.client.Minecraft

object SyncSocialMuteHandler : ClientNetworkPacketHandler<SyncSocialMutePacket> {
    override fun handle(packet: SyncSocialMutePacket, client: Minecraft) {
        // The assignment runs directly inside handle, without client.execute.
        SocialMute.prefs = packet.prefs
    }
}
