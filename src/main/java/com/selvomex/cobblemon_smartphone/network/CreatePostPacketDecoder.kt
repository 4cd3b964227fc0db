/*
 * Exposes CreatePostPacket's companion decoder as a function object that takes a
 * RegistryFriendlyByteBuf and returns the packet.
 */
package com.selvomex.cobblemon_smartphone.network

import com.selvomex.cobblemon_smartphone.network.packet.CreatePostPacket
import net.minecraft.network.RegistryFriendlyByteBuf

internal class CreatePostPacketDecoder(
    private val companion: CreatePostPacket.Companion,
) : (RegistryFriendlyByteBuf) -> CreatePostPacket {
    /**
     * No buffer checks happen here; decode alone controls how bytes are read.
     */
    override fun invoke(buf: RegistryFriendlyByteBuf): CreatePostPacket =
        companion.decode(buf)
}
