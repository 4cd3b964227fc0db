/*
 * Wraps UpdateProfilePacket's companion so that its decode can be passed around as a
 * single-argument buffer-to-packet function.
 */
package com.selvomex.cobblemon_smartphone.network

import com.selvomex.cobblemon_smartphone.network.packet.UpdateProfilePacket
import net.minecraft.network.RegistryFriendlyByteBuf

internal class UpdateProfilePacketDecoder(
    private val companion: UpdateProfilePacket.Companion,
) : (RegistryFriendlyByteBuf) -> UpdateProfilePacket {
    /**
     * The result and any read failure come entirely from decode.
     */
    override fun invoke(buf: RegistryFriendlyByteBuf): UpdateProfilePacket = companion.decode(buf)
}
