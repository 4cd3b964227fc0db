/*
 * Carries one notification id over the network under the mark_notification_read identifier: encode
 * writes it as a variable-length long, and the companion decode reads it back in the same form.
 */
package com.selvomex.cobblemon_smartphone.network.packet

import com.selvomex.cobblemon_smartphone.util.smartphoneResource
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.resources.ResourceLocation

class MarkNotificationReadPacket(
    val notificationId: Long,
) : CobblemonSmartphoneNetworkPacket<MarkNotificationReadPacket> {

    override val id: ResourceLocation = ID

    override fun encode(buffer: RegistryFriendlyByteBuf) {
        // This write must stay in step with readVarLong in decode; small non-negative ids take
        // fewer bytes, while negative values take the full var-long width.
        buffer.writeVarLong(this.notificationId)
    }

    companion object {
        val ID: ResourceLocation = smartphoneResource("mark_notification_read")

        fun decode(buffer: RegistryFriendlyByteBuf) = MarkNotificationReadPacket(buffer.readVarLong())
    }
}
