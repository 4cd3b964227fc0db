/*
 * Carries a single UUID, otherUuid, under the mark_thread_read identifier; encode writes it and
 * the companion decode reads it back to rebuild the packet.
 */
package com.selvomex.cobblemon_smartphone.network.packet

import com.selvomex.cobblemon_smartphone.util.smartphoneResource
import java.util.UUID
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.resources.ResourceLocation

class MarkThreadReadPacket(
    val otherUuid: UUID,
) : CobblemonSmartphoneNetworkPacket<MarkThreadReadPacket> {

    override val id: ResourceLocation = ID

    override fun encode(buffer: RegistryFriendlyByteBuf) {
        // A UUID is written as two fixed-size longs, so this packet body is always 16 bytes.
        buffer.writeUUID(this.otherUuid)
    }

    companion object {
        val ID: ResourceLocation = smartphoneResource("mark_thread_read")

        fun decode(buffer: RegistryFriendlyByteBuf) = MarkThreadReadPacket(buffer.readUUID())
    }
}
