/*
 * Carries an ordered list of action ID strings over the network: encode writes a VarInt count and
 * then each string, and decode reads them back in the same order.
 */
package com.selvomex.cobblemon_smartphone.network.packet

import com.selvomex.cobblemon_smartphone.util.smartphoneResource
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.resources.ResourceLocation

class SyncActionOrderPacket(
    val order: List<String> // Ordered list of action IDs
) : CobblemonSmartphoneNetworkPacket<SyncActionOrderPacket> {
    override val id: ResourceLocation = ID

    companion object {
        val ID = smartphoneResource("sync_action_order")

        fun decode(buffer: RegistryFriendlyByteBuf): SyncActionOrderPacket {
            val count = buffer.readVarInt()
            // Reads exactly count strings, so an empty list round-trips as a single zero VarInt.
            val order = (0 until count).map { buffer.readUtf() }
            return SyncActionOrderPacket(order)
        }
    }

    override fun encode(buffer: RegistryFriendlyByteBuf) {
        buffer.writeVarInt(order.size)
        order.forEach { buffer.writeUtf(it) }
    }
}
