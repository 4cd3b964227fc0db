/*
 * Wraps BiomeListResponsePacket.decode as a function object, so the decoder can be passed wherever
 * a buffer-to-packet function is expected.
 */
package com.selvomex.cobblemon_smartphone.network

import com.selvomex.cobblemon_smartphone.network.packet.BiomeListResponsePacket
import net.minecraft.network.RegistryFriendlyByteBuf

internal class BiomeListResponseDecodeReference :
    (RegistryFriendlyByteBuf) -> BiomeListResponsePacket {
    override fun invoke(buf: RegistryFriendlyByteBuf) =
        BiomeListResponsePacket.decode(buf)
}
