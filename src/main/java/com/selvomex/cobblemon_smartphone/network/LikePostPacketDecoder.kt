/*
 * Gives LikePostPacket decoding a function-type form by storing the companion and forwarding each
 * buffer to its decode.
 */
package com.selvomex.cobblemon_smartphone.network

import com.selvomex.cobblemon_smartphone.network.packet.LikePostPacket
import net.minecraft.network.RegistryFriendlyByteBuf

internal class LikePostPacketDecoder(
    private val companion: LikePostPacket.Companion,
) : (RegistryFriendlyByteBuf) -> LikePostPacket {
    /**
     * The block body is equivalent to the expression bodies used by the sibling decoders.
     */
    override fun invoke(buf: RegistryFriendlyByteBuf): LikePostPacket {
        return companion.decode(buf)
    }
}
