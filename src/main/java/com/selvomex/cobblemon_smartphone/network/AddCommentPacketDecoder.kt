/*
 * Adapts the comment packet's companion decode into a plain function value for callers expecting a
 * buffer-to-packet lambda.
 */
package com.selvomex.cobblemon_smartphone.network

import com.selvomex.cobblemon_smartphone.network.packet.AddCommentPacket
import net.minecraft.network.RegistryFriendlyByteBuf

internal class AddCommentPacketDecoder(
    private val companion: AddCommentPacket.Companion,
) : (RegistryFriendlyByteBuf) -> AddCommentPacket {
    /**
     * Delegates wholly to decode, so any exception it throws reaches the caller.
     */
    override fun invoke(buf: RegistryFriendlyByteBuf): AddCommentPacket = companion.decode(buf)
}
