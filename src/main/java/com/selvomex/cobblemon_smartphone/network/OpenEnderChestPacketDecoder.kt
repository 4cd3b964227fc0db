/*
 * Makes OpenEnderChestPacket decoding available as a function value built around the companion
 * object passed at construction.
 */
package com.selvomex.cobblemon_smartphone.network

import com.selvomex.cobblemon_smartphone.network.packet.OpenEnderChestPacket
import net.minecraft.network.RegistryFriendlyByteBuf

internal class OpenEnderChestPacketDecoder(
    private val companion: OpenEnderChestPacket.Companion,
) : (RegistryFriendlyByteBuf) -> OpenEnderChestPacket {
    /**
     * Each call forwards the same buffer untouched to decode and returns its result.
     */
    override fun invoke(buf: RegistryFriendlyByteBuf): OpenEnderChestPacket =
        companion.decode(buf)
}
