/*
 * Requests a single profile by target UUID. The packet body is only that UUID, which writeUUID
 * sends as two longs and decode reads back the same way.
 */
package com.selvomex.cobblemon_smartphone.network.packet

import com.selvomex.cobblemon_smartphone.util.smartphoneResource
import java.util.UUID
import net.minecraft.network.RegistryFriendlyByteBuf

class RequestProfilePacket(
    val targetUuid: UUID
) : CobblemonSmartphoneNetworkPacket<RequestProfilePacket> {
    override val id = ID

    override fun encode(buffer: RegistryFriendlyByteBuf) {
        buffer.writeUUID(targetUuid)
    }

    companion object {
        val ID = smartphoneResource("request_profile")
        fun decode(buffer: RegistryFriendlyByteBuf) = RequestProfilePacket(buffer.readUUID())
    }
}
