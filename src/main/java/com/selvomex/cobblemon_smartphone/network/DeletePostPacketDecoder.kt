/*
 * Wraps DeletePostPacket's companion so its decode can be handed around as a single-argument
 * function over the network buffer.
 */
package com.selvomex.cobblemon_smartphone.network

import com.selvomex.cobblemon_smartphone.network.packet.DeletePostPacket
import net.minecraft.network.RegistryFriendlyByteBuf

internal class DeletePostPacketDecoder(
    private val companion: DeletePostPacket.Companion,
) : (RegistryFriendlyByteBuf) -> DeletePostPacket {
    /**
     * Returns exactly what decode produces, with no extra validation.
     */
    override fun invoke(buf: RegistryFriendlyByteBuf): DeletePostPacket = companion.decode(buf)
}
