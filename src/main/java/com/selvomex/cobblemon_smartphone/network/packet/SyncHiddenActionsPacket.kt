/*
 * Serializes a list of strings as a VarInt count followed by each string, and decode must read
 * them in exactly this order.
 */
package com.selvomex.cobblemon_smartphone.network.packet

import com.selvomex.cobblemon_smartphone.util.smartphoneResource
import net.minecraft.network.RegistryFriendlyByteBuf

class SyncHiddenActionsPacket(
    val hidden: List<String>
) : CobblemonSmartphoneNetworkPacket<SyncHiddenActionsPacket> {
    override val id = ID

    override fun encode(buffer: RegistryFriendlyByteBuf) {
        buffer.writeVarInt(hidden.size)
        hidden.forEach { buffer.writeUtf(it) }
    }

    companion object {
        val ID = smartphoneResource("sync_hidden_actions")
        fun decode(buffer: RegistryFriendlyByteBuf): SyncHiddenActionsPacket {
            val count = buffer.readVarInt()
            // A count of zero gives an empty list, and so does a negative count, because the range
            // is then empty.
            return SyncHiddenActionsPacket((0 until count).map { buffer.readUtf() })
        }
    }
}
