/*
 * Carries one player UUID in a packet registered under the call_offline resource id. Encode writes
 * the UUID and the companion decode reads it back into a new packet.
 */
package com.selvomex.cobblemon_smartphone.network.packet

import com.selvomex.cobblemon_smartphone.util.smartphoneResource

import java.util.UUID

import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.resources.ResourceLocation

class CallOfflinePacket(
    val targetUuid: UUID,
) : CobblemonSmartphoneNetworkPacket<CallOfflinePacket> {
    override val id: ResourceLocation = ID

    override fun encode(buffer: RegistryFriendlyByteBuf) {
        buffer.writeUUID(targetUuid)
    }

    companion object {
        val ID: ResourceLocation = smartphoneResource("call_offline")

        /**
         * Reads the same single field that encode writes, so the two must stay in step.
         */
        fun decode(buffer: RegistryFriendlyByteBuf): CallOfflinePacket {
            return CallOfflinePacket(buffer.readUUID())
        }
    }
}
