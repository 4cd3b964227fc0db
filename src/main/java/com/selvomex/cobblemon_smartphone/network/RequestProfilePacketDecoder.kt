/*
 * Exposes RequestProfilePacket's companion decode through the function type taking a
 * RegistryFriendlyByteBuf and returning the packet.
 */
package com.selvomex.cobblemon_smartphone.network

import com.selvomex.cobblemon_smartphone.network.packet.RequestProfilePacket
import net.minecraft.network.RegistryFriendlyByteBuf

internal class RequestProfilePacketDecoder(
    private val companion: RequestProfilePacket.Companion,
) : (RegistryFriendlyByteBuf) -> RequestProfilePacket {
    /**
     * Exceptions from decode pass straight through because nothing here catches them.
     */
    override fun invoke(buf: RegistryFriendlyByteBuf): RequestProfilePacket = companion.decode(buf)
}
