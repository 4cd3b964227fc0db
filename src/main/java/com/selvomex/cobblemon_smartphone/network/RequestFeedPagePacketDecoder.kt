/*
 * Lets RequestFeedPagePacket decoding be passed as a function value by wrapping the companion and
 * delegating each call to it.
 */
package com.selvomex.cobblemon_smartphone.network

import com.selvomex.cobblemon_smartphone.network.packet.RequestFeedPagePacket
import net.minecraft.network.RegistryFriendlyByteBuf

internal class RequestFeedPagePacketDecoder(
    private val companion: RequestFeedPagePacket.Companion,
) : (RegistryFriendlyByteBuf) -> RequestFeedPagePacket {
    /**
     * Keeps no state between calls beyond the companion reference given at construction.
     */
    override fun invoke(buf: RegistryFriendlyByteBuf): RequestFeedPagePacket =
        companion.decode(buf)
}
