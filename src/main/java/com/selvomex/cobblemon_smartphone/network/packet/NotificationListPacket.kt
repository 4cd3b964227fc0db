/*
 * Sends a list of SocialNotificationView entries as a var-int count followed by each entry's own
 * encoding; decode reads the count, then calls SocialNotificationView.decode that many times.
 */
package com.selvomex.cobblemon_smartphone.network.packet

import com.selvomex.cobblemon_smartphone.social.SocialNotificationView
import com.selvomex.cobblemon_smartphone.util.smartphoneResource
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.resources.ResourceLocation

class NotificationListPacket(
    val notifications: List<SocialNotificationView>,
) : CobblemonSmartphoneNetworkPacket<NotificationListPacket> {

    override val id: ResourceLocation = ID

    override fun encode(buffer: RegistryFriendlyByteBuf) {
        // The count prefix tells decode how many entries follow; an empty list writes only a zero
        // and decodes to an empty list.
        buffer.writeVarInt(this.notifications.size)
        this.notifications.forEach { it.encode(buffer) }
    }

    companion object {
        val ID: ResourceLocation = smartphoneResource("notification_list")

        fun decode(buffer: RegistryFriendlyByteBuf) = NotificationListPacket(
            notifications = (0 until buffer.readVarInt()).map { SocialNotificationView.decode(buffer) },
        )
    }
}
