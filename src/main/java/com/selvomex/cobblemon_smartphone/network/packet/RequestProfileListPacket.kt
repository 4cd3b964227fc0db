/*
 * Requests one of three profile lists for a target UUID. The UUID is sent first, then the list
 * type as its enum ordinal in a variable-length int.
 */
package com.selvomex.cobblemon_smartphone.network.packet

import com.selvomex.cobblemon_smartphone.util.smartphoneResource
import java.util.UUID
import net.minecraft.network.RegistryFriendlyByteBuf

class RequestProfileListPacket(
    val targetUuid: UUID,
    val listType: ListType
) : CobblemonSmartphoneNetworkPacket<RequestProfileListPacket> {
    override val id = ID

    override fun encode(buffer: RegistryFriendlyByteBuf) {
        buffer.writeUUID(targetUuid)
        // Ordinals tie the wire format to declaration order, so reordering ListType entries
        // changes what each number means.
        buffer.writeVarInt(listType.ordinal)
    }

    companion object {
        val ID = smartphoneResource("request_profile_list")
        fun decode(buffer: RegistryFriendlyByteBuf) = RequestProfileListPacket(
            buffer.readUUID(),
            ListType.byId(buffer.readVarInt())
        )
    }

    enum class ListType {
        FOLLOWERS,
        FOLLOWING,
        DIRECTORY;

        companion object {
            /**
             * An unknown number, such as 7 or -1, becomes DIRECTORY instead of throwing.
             */
            fun byId(id: Int): ListType = entries.getOrElse(id) { DIRECTORY }
        }
    }
}
