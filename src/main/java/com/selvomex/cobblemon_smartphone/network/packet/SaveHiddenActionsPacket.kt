/*
 * Carries the list of hidden Quick Actions IDs as a VarInt count followed by each ID as a UTF
 * string, and decode rebuilds the list in the same order.
 */
package com.selvomex.cobblemon_smartphone.network.packet

import com.selvomex.cobblemon_smartphone.util.smartphoneResource
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.resources.ResourceLocation

/**
 * Persists the set of Quick Actions IDs the player has chosen to hide.
 */
class SaveHiddenActionsPacket(
    val hidden: List<String>
) : CobblemonSmartphoneNetworkPacket<SaveHiddenActionsPacket> {
    override val id: ResourceLocation = ID

    override fun encode(buffer: RegistryFriendlyByteBuf) {
        buffer.writeVarInt(hidden.size)
        hidden.forEach { buffer.writeUtf(it) }
    }

    companion object {
        val ID: ResourceLocation = smartphoneResource("save_hidden_actions")

        private const val MAX_ENTRIES = 256
        private const val MAX_STRING_LENGTH = 256

        fun decode(buffer: RegistryFriendlyByteBuf): SaveHiddenActionsPacket {
            // A negative count becomes 0 and one above 256 becomes 256, so a sent count of 300
            // leads to at most 256 reads.
            val count = buffer.readVarInt().coerceIn(0, MAX_ENTRIES)
            val hidden = mutableListOf<String>()
            for (i in 0 until count) {
                // readUtf rejects any ID longer than 256 characters.
                hidden.add(buffer.readUtf(MAX_STRING_LENGTH))
            }
            return SaveHiddenActionsPacket(hidden)
        }
    }
}
