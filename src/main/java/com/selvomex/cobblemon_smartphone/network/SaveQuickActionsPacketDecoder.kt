/*
 * Turns SaveQuickActionsPacket decoding into a function object by keeping the companion and
 * forwarding each incoming buffer to it.
 */
package com.selvomex.cobblemon_smartphone.network

import com.selvomex.cobblemon_smartphone.network.packet.SaveQuickActionsPacket
import net.minecraft.network.RegistryFriendlyByteBuf

internal class SaveQuickActionsPacketDecoder(
    private val companion: SaveQuickActionsPacket.Companion,
) : (RegistryFriendlyByteBuf) -> SaveQuickActionsPacket {
    /**
     * A single forwarding call; malformed data surfaces as whatever decode throws.
     */
    override fun invoke(buf: RegistryFriendlyByteBuf): SaveQuickActionsPacket =
        companion.decode(buf)
}
