/*
 * Bundles another player's UUID and name with a DmMessage; encode writes the UUID, then the name,
 * then hands the buffer to DmMessage.encode, and decode mirrors that sequence through
 * DmMessage.decode.
 */
package com.selvomex.cobblemon_smartphone.network.packet

import com.selvomex.cobblemon_smartphone.social.DmMessage
import com.selvomex.cobblemon_smartphone.util.smartphoneResource
import java.util.UUID
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.resources.ResourceLocation

class NewDmPacket(
    val otherUuid: UUID,
    val otherName: String,
    val message: DmMessage,
) : CobblemonSmartphoneNetworkPacket<NewDmPacket> {

    override val id: ResourceLocation = ID

    override fun encode(buffer: RegistryFriendlyByteBuf) {
        buffer.writeUUID(this.otherUuid)
        // writeUtf without a length uses the buffer's default maximum, which is the same limit
        // that the argument-free readUtf in decode enforces.
        buffer.writeUtf(this.otherName)
        this.message.encode(buffer)
    }

    companion object {
        val ID: ResourceLocation = smartphoneResource("new_dm")

        /**
         * Named arguments are still evaluated in source order, so the reads follow the write order
         * in encode.
         */
        fun decode(buffer: RegistryFriendlyByteBuf) = NewDmPacket(
            otherUuid = buffer.readUUID(),
            otherName = buffer.readUtf(),
            message = DmMessage.decode(buffer),
        )
    }
}
