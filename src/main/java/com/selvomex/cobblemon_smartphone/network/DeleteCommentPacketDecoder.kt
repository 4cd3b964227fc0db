/*
 * Turns the companion's decode method into a callable of type buffer to DeleteCommentPacket for
 * use wherever such a lambda is wanted.
 */
package com.selvomex.cobblemon_smartphone.network

import com.selvomex.cobblemon_smartphone.network.packet.DeleteCommentPacket
import net.minecraft.network.RegistryFriendlyByteBuf

internal class DeleteCommentPacketDecoder(
    private val companion: DeleteCommentPacket.Companion,
) : (RegistryFriendlyByteBuf) -> DeleteCommentPacket {
    /**
     * Pure forwarding; nothing here catches or alters decode's failures.
     */
    override fun invoke(buf: RegistryFriendlyByteBuf): DeleteCommentPacket = companion.decode(buf)
}
