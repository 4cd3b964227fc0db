/*
 * Requests notifications with no parameters: encode writes no bytes, and decode reads none and
 * returns a new instance, so the packet id alone carries the request.
 */
package com.selvomex.cobblemon_smartphone.network.packet

import com.selvomex.cobblemon_smartphone.util.smartphoneResource
import net.minecraft.network.RegistryFriendlyByteBuf

class RequestNotificationsPacket : CobblemonSmartphoneNetworkPacket<RequestNotificationsPacket> {
    override val id = ID

    override fun encode(buffer: RegistryFriendlyByteBuf) = Unit

    companion object {
        val ID = smartphoneResource("request_notifications")
        fun decode(buffer: RegistryFriendlyByteBuf) = RequestNotificationsPacket()
    }
}
