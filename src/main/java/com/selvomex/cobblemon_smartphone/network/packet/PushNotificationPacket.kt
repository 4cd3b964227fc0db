/*
 * Wraps a single notification view as a packet under the push_notification identifier. The
 * notification's own encode and decode produce the whole payload, so the wire format is whatever
 * SocialNotificationView writes and reads.
 */
package com.selvomex.cobblemon_smartphone.network.packet

import com.selvomex.cobblemon_smartphone.social.SocialNotificationView
import com.selvomex.cobblemon_smartphone.util.smartphoneResource
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.resources.ResourceLocation

class PushNotificationPacket(
    val notification: SocialNotificationView,
) : CobblemonSmartphoneNetworkPacket<PushNotificationPacket> {
    override val id: ResourceLocation = ID

    override fun encode(buffer: RegistryFriendlyByteBuf) {
        // No extra framing or length prefix is added around the notification bytes.
        notification.encode(buffer)
    }

    companion object {
        val ID: ResourceLocation = smartphoneResource("push_notification")

        fun decode(buffer: RegistryFriendlyByteBuf): PushNotificationPacket {
            return PushNotificationPacket(SocialNotificationView.decode(buffer))
        }
    }
}
