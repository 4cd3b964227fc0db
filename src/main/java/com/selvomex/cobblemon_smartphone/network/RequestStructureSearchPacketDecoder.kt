/*
 * Packages the RequestStructureSearchPacket companion's decode as a function value, letting code
 * that expects a buffer-to-packet lambda use it directly.
 */
package com.selvomex.cobblemon_smartphone.network

import com.selvomex.cobblemon_smartphone.network.packet.RequestStructureSearchPacket
import net.minecraft.network.RegistryFriendlyByteBuf

internal class RequestStructureSearchPacketDecoder(
    private val companion: RequestStructureSearchPacket.Companion,
) : (RegistryFriendlyByteBuf) -> RequestStructureSearchPacket {
    /**
     * Everything about the byte layout and read errors is left to decode.
     */
    override fun invoke(buf: RegistryFriendlyByteBuf): RequestStructureSearchPacket =
        companion.decode(buf)
}
