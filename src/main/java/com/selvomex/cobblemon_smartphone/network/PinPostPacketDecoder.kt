/*
 * Holds PinPostPacket's companion and offers its decode as a function from RegistryFriendlyByteBuf
 * to the packet.
 */
package com.selvomex.cobblemon_smartphone.network

import com.selvomex.cobblemon_smartphone.network.packet.PinPostPacket
import net.minecraft.network.RegistryFriendlyByteBuf

internal class PinPostPacketDecoder(
    private val companion: PinPostPacket.Companion,
) : (RegistryFriendlyByteBuf) -> PinPostPacket {
    /**
     * Adds no checks; malformed input fails inside decode.
     */
    override fun invoke(buf: RegistryFriendlyByteBuf): PinPostPacket = companion.decode(buf)
}
