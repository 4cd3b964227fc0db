/*
 * Carries a call status plus the other party's UUID and name. Encode writes the status as its enum
 * ordinal, then the UUID, then the name string, and decode reads them back in that same order.
 */
package com.selvomex.cobblemon_smartphone.network.packet

import com.selvomex.cobblemon_smartphone.social.CallStatus
import com.selvomex.cobblemon_smartphone.util.smartphoneResource

import java.util.UUID

import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.resources.ResourceLocation

class CallStatePacket(
    val status: CallStatus,
    val otherUuid: UUID,
    val otherName: String,
) : CobblemonSmartphoneNetworkPacket<CallStatePacket> {
    override val id: ResourceLocation = ID

    override fun encode(buffer: RegistryFriendlyByteBuf) {
        // The ordinal is sent rather than the constant's name, so reordering the CallStatus
        // constants changes what the receiving side decodes. Decode maps the number back through
        // CallStatus.byId.
        buffer.writeVarInt(status.ordinal)
        buffer.writeUUID(otherUuid)
        buffer.writeUtf(otherName)
    }

    companion object {
        val ID: ResourceLocation = smartphoneResource("call_state")

        fun decode(buffer: RegistryFriendlyByteBuf): CallStatePacket {
            return CallStatePacket(
                status = CallStatus.byId(buffer.readVarInt()),
                otherUuid = buffer.readUUID(),
                otherName = buffer.readUtf(),
            )
        }
    }
}
