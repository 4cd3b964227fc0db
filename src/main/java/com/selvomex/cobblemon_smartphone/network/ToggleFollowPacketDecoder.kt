/*
 * Offers ToggleFollowPacket's companion decode as a function from a RegistryFriendlyByteBuf to the
 * packet type.
 */
package com.selvomex.cobblemon_smartphone.network

import com.selvomex.cobblemon_smartphone.network.packet.ToggleFollowPacket
import net.minecraft.network.RegistryFriendlyByteBuf

internal class ToggleFollowPacketDecoder(
    private val companion: ToggleFollowPacket.Companion,
) : (RegistryFriendlyByteBuf) -> ToggleFollowPacket {
    /**
     * Straight delegation with no state, checks or error handling added.
     */
    override fun invoke(buf: RegistryFriendlyByteBuf): ToggleFollowPacket = companion.decode(buf)
}
