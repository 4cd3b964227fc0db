/*
 * Sends the player's notification preferences to the client as a single VarInt bitmask. The prefs
 * object converts itself with toBitmask, and fromBitmask rebuilds it on the client.
 */
package com.selvomex.cobblemon_smartphone.network.packet

import com.selvomex.cobblemon_smartphone.social.SocialNotificationPrefs
import com.selvomex.cobblemon_smartphone.util.smartphoneResource
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.resources.ResourceLocation

/** Server -> client: the player's notification preferences as stored, as one bitmask. */
class SyncSocialMutePacket(val prefs: SocialNotificationPrefs) : CobblemonSmartphoneNetworkPacket<SyncSocialMutePacket> {
    override val id: ResourceLocation = ID

    /**
     * The whole set of preferences is packed into one VarInt by toBitmask.
     */
    override fun encode(buffer: RegistryFriendlyByteBuf) {
        buffer.writeVarInt(prefs.toBitmask())
    }

    companion object {
        val ID: ResourceLocation = smartphoneResource("sync_social_mute")

        fun decode(buffer: RegistryFriendlyByteBuf) =
            SyncSocialMutePacket(SocialNotificationPrefs.fromBitmask(buffer.readVarInt()))
    }
}
