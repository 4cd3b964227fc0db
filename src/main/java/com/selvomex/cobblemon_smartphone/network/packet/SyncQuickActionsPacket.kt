package com.selvomex.cobblemon_smartphone.network.packet

import com.selvomex.cobblemon_smartphone.util.smartphoneResource
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.resources.ResourceLocation

/**
 * Carries quick-action slot bindings, mapping a slot index to an action id.
 */
class SyncQuickActionsPacket(
    val bindings: Map<Int, String>,
) : CobblemonSmartphoneNetworkPacket<SyncQuickActionsPacket> {

    override val id = ID

    override fun encode(buffer: RegistryFriendlyByteBuf) {
        // Map entries go out in iteration order, and decode rebuilds them in that same order.
        buffer.writeVarInt(bindings.size)
        for ((slot, actionId) in bindings) {
            buffer.writeVarInt(slot)
            buffer.writeUtf(actionId)
        }
    }

    companion object {
        val ID: ResourceLocation = smartphoneResource("sync_quick_actions")

        fun decode(buffer: RegistryFriendlyByteBuf): SyncQuickActionsPacket {
            // Every entry takes at least one byte, so the count can never exceed what is left to read.
            val count = buffer.readVarInt().coerceIn(0, buffer.readableBytes())
            // If the same slot arrives twice, associate keeps the later action id.
            val bindings = (0 until count).associate { buffer.readVarInt() to buffer.readUtf() }
            return SyncQuickActionsPacket(bindings)
        }
    }
}
