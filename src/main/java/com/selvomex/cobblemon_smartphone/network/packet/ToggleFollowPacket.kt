package com.selvomex.cobblemon_smartphone.network.packet

import com.selvomex.cobblemon_smartphone.util.smartphoneResource
import java.util.UUID
import net.minecraft.network.RegistryFriendlyByteBuf

/**
 * Sent from the client to toggle follow mode for the entity with [targetUuid].
 */
class ToggleFollowPacket(val targetUuid: UUID) : CobblemonSmartphoneNetworkPacket<ToggleFollowPacket> {
    override val id = ID

    /**
     * The UUID is written as two longs, so this packet is always sixteen bytes and decode reads
     * exactly that back.
     */
    override fun encode(buffer: RegistryFriendlyByteBuf) {
        buffer.writeUUID(targetUuid)
    }

    companion object {
        val ID = smartphoneResource("toggle_follow")
        fun decode(buffer: RegistryFriendlyByteBuf) = ToggleFollowPacket(buffer.readUUID())
    }
}
