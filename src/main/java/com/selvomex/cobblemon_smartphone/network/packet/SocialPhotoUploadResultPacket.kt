/*
 * Carries the result of a social photo upload as a network packet: the photo UUID, a success flag
 * and the image width and height; encode writes these and the companion decode rebuilds the
 * packet.
 */
package com.selvomex.cobblemon_smartphone.network.packet

import com.selvomex.cobblemon_smartphone.util.smartphoneResource

import java.util.UUID

import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.resources.ResourceLocation

class SocialPhotoUploadResultPacket(
    val photoId: UUID,
    val success: Boolean,
    val width: Int,
    val height: Int
) : CobblemonSmartphoneNetworkPacket<SocialPhotoUploadResultPacket> {

    override val id: ResourceLocation = ID

    /**
     * Field order must match decode exactly, since the buffer carries no field tags.
     */
    override fun encode(buffer: RegistryFriendlyByteBuf) {
        buffer.writeUUID(photoId)
        buffer.writeBoolean(success)
        // Var-ints use fewer bytes for small dimensions.
        buffer.writeVarInt(width)
        buffer.writeVarInt(height)
    }

    companion object {
        val ID = smartphoneResource("social_photo_upload_result")

        fun decode(buffer: RegistryFriendlyByteBuf): SocialPhotoUploadResultPacket {
            val photoId = buffer.readUUID()
            val success = buffer.readBoolean()
            val width = buffer.readVarInt()
            val height = buffer.readVarInt()
            return SocialPhotoUploadResultPacket(photoId, success, width, height)
        }
    }
}
