/*
 * Converts RequestCommentsPacket's companion decode into an object callable as a function,
 * matching a buffer-to-packet lambda signature.
 */
package com.selvomex.cobblemon_smartphone.network

import com.selvomex.cobblemon_smartphone.network.packet.RequestCommentsPacket
import net.minecraft.network.RegistryFriendlyByteBuf

internal class RequestCommentsPacketDecoder(
    private val companion: RequestCommentsPacket.Companion,
) : (RegistryFriendlyByteBuf) -> RequestCommentsPacket {
    /**
     * Forwards directly, so wire format and failure behaviour come solely from decode.
     */
    override fun invoke(buf: RegistryFriendlyByteBuf): RequestCommentsPacket =
        companion.decode(buf)
}
