/*
 * Adapts the RequestSocialPhotoPacket companion into a callable function object so its decode can
 * be supplied as a buffer-to-packet lambda.
 */
package com.selvomex.cobblemon_smartphone.network

import com.selvomex.cobblemon_smartphone.network.packet.RequestSocialPhotoPacket
import net.minecraft.network.RegistryFriendlyByteBuf

internal class RequestSocialPhotoPacketDecoder(
    private val companion: RequestSocialPhotoPacket.Companion,
) : (RegistryFriendlyByteBuf) -> RequestSocialPhotoPacket {
    /**
     * Returns decode's result unchanged and performs no validation of its own.
     */
    override fun invoke(buf: RegistryFriendlyByteBuf): RequestSocialPhotoPacket =
        companion.decode(buf)
}
