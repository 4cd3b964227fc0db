/*
 * Requests one social photo by its UUID. Encode writes only that UUID and decode reads it back, so
 * the body is a fixed sixteen bytes.
 */
package com.selvomex.cobblemon_smartphone.network.packet

import com.selvomex.cobblemon_smartphone.util.smartphoneResource
import java.util.UUID
import net.minecraft.network.RegistryFriendlyByteBuf

class RequestSocialPhotoPacket(
    val photoId: UUID
) : CobblemonSmartphoneNetworkPacket<RequestSocialPhotoPacket> {
    override val id = ID

    override fun encode(buffer: RegistryFriendlyByteBuf) {
        buffer.writeUUID(photoId)
    }

    companion object {
        val ID = smartphoneResource("request_social_photo")
        fun decode(buffer: RegistryFriendlyByteBuf) = RequestSocialPhotoPacket(buffer.readUUID())
    }
}
