/*
 * Adapts the UploadSocialPhotoPacket companion into a function object, so its decode fits places
 * expecting a buffer-to-packet lambda.
 */
package com.selvomex.cobblemon_smartphone.network

import com.selvomex.cobblemon_smartphone.network.packet.UploadSocialPhotoPacket
import net.minecraft.network.RegistryFriendlyByteBuf

internal class UploadSocialPhotoPacketDecoder(
    private val companion: UploadSocialPhotoPacket.Companion,
) : (RegistryFriendlyByteBuf) -> UploadSocialPhotoPacket {
    /**
     * Hands the buffer unchanged to decode, which alone governs how much is read.
     */
    override fun invoke(buf: RegistryFriendlyByteBuf): UploadSocialPhotoPacket =
        companion.decode(buf)
}
