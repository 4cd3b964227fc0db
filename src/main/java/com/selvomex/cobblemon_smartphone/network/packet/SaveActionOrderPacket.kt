/*
 * Sends an ordered list of action ID strings as a count followed by each string. Decode rebuilds
 * the list in the same order.
 */
package com.selvomex.cobblemon_smartphone.network.packet

import com.selvomex.cobblemon_smartphone.util.smartphoneResource
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.resources.ResourceLocation

/**
 * Carries the player's ordered list of action IDs.
 */
class SaveActionOrderPacket(
    val order: List<String>
) : CobblemonSmartphoneNetworkPacket<SaveActionOrderPacket> {

    override val id: ResourceLocation = ID

    override fun encode(buffer: RegistryFriendlyByteBuf) {
        buffer.writeVarInt(order.size)
        order.forEach { buffer.writeUtf(it) }
    }

    companion object {
        val ID: ResourceLocation = smartphoneResource("save_action_order")

        private const val MAX_ENTRIES = 256
        private const val MAX_STRING_LENGTH = 256

        fun decode(buffer: RegistryFriendlyByteBuf): SaveActionOrderPacket {
            // A negative count becomes 0 and a count above 256 becomes 256, so a count of 300
            // yields only the first 256 entries.
            val count = buffer.readVarInt().coerceIn(0, MAX_ENTRIES)
            // Each entry is read with a 256-character cap.
            val order = (0 until count).map { buffer.readUtf(MAX_STRING_LENGTH) }
            return SaveActionOrderPacket(order)
        }
    }
}
