/*
 * Presents the companion's decode as a buffer-to-OpenCobblenavPokenavPacket function, so
 * registration code can take a lambda instead of the companion.
 */
package com.selvomex.cobblemon_smartphone.network

import com.selvomex.cobblemon_smartphone.network.packet.OpenCobblenavPokenavPacket
import net.minecraft.network.RegistryFriendlyByteBuf

internal class OpenCobblenavPokenavPacketDecoder(
    private val companion: OpenCobblenavPokenavPacket.Companion,
) : (RegistryFriendlyByteBuf) -> OpenCobblenavPokenavPacket {
    /**
     * Buffer reading and any errors belong entirely to decode.
     */
    override fun invoke(buf: RegistryFriendlyByteBuf): OpenCobblenavPokenavPacket = companion.decode(buf)
}
