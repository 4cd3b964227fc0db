/*
 * Carries the Quick Actions slot bindings as a VarInt count followed by one entry per binding: the
 * slot as a VarInt and the action ID as a UTF string. Decode rebuilds these entries into a map.
 */
package com.selvomex.cobblemon_smartphone.network.packet

import com.selvomex.cobblemon_smartphone.util.smartphoneResource
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.resources.ResourceLocation

/**
 * Persists the player's pinned Quick Actions slot bindings on the
 * server. Bindings are `slot index -> action ID` pairs.
 */
class SaveQuickActionsPacket(
    val bindings: Map<Int, String>
) : CobblemonSmartphoneNetworkPacket<SaveQuickActionsPacket> {
    override val id: ResourceLocation = ID

    override fun encode(buffer: RegistryFriendlyByteBuf) {
        buffer.writeVarInt(bindings.size)
        bindings.forEach { (slot, id) ->
            buffer.writeVarInt(slot)
            buffer.writeUtf(id)
        }
    }

    companion object {
        val ID: ResourceLocation = smartphoneResource("save_quick_actions")

        private const val MAX_ENTRIES = 256
        private const val MAX_STRING_LENGTH = 256

        fun decode(buffer: RegistryFriendlyByteBuf): SaveQuickActionsPacket {
            // Counts below 0 become 0 and counts above 256 become 256.
            val count = buffer.readVarInt().coerceIn(0, MAX_ENTRIES)
            val bindings = mutableMapOf<Int, String>()
            for (i in 0 until count) {
                // The slot is stored as read with no range check, and when a slot repeats, only
                // the last ID read for it is kept.
                val slot = buffer.readVarInt()
                val id = buffer.readUtf(MAX_STRING_LENGTH)
                bindings[slot] = id
            }
            return SaveQuickActionsPacket(bindings)
        }
    }
}
