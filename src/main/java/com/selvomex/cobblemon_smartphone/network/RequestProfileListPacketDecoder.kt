/*
 * Wraps the companion of RequestProfileListPacket so its decode method serves as a
 * buffer-to-packet function wherever one is required.
 */
package com.selvomex.cobblemon_smartphone.network

import com.selvomex.cobblemon_smartphone.network.packet.RequestProfileListPacket
import net.minecraft.network.RegistryFriendlyByteBuf

internal class RequestProfileListPacketDecoder(
    private val companion: RequestProfileListPacket.Companion,
) : (RegistryFriendlyByteBuf) -> RequestProfileListPacket {
    /**
     * Pure delegation; the buffer is read however decode reads it.
     */
    override fun invoke(buf: RegistryFriendlyByteBuf): RequestProfileListPacket =
        companion.decode(buf)
}
