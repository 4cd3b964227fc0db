/*
 * Carries one slice of a photo upload: the photo's UUID, the full size in bytes, where this slice
 * starts, and the slice's bytes. Encode and decode use the same field order.
 */
package com.selvomex.cobblemon_smartphone.network.packet

import com.selvomex.cobblemon_smartphone.util.smartphoneResource
import java.util.UUID
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.resources.ResourceLocation

class SocialPhotoChunkPacket(
    val photoId: UUID,
    val totalBytes: Int,
    val offset: Int,
    val data: ByteArray
) : CobblemonSmartphoneNetworkPacket<SocialPhotoChunkPacket> {
    override val id: ResourceLocation
        get() = ID

    override fun encode(buffer: RegistryFriendlyByteBuf) {
        buffer.writeUUID(photoId)
        buffer.writeVarInt(totalBytes)
        buffer.writeVarInt(offset)
        buffer.writeByteArray(data)
    }

    companion object {
        val ID: ResourceLocation = smartphoneResource("social_photo_chunk")

        /**
         * A byte array longer than UploadSocialPhotoPacket.MAX_CHUNK_BYTES makes readByteArray
         * throw, so a sender must split a photo into chunks no larger than that.
         */
        fun decode(buffer: RegistryFriendlyByteBuf): SocialPhotoChunkPacket {
            return SocialPhotoChunkPacket(
                photoId = buffer.readUUID(),
                totalBytes = buffer.readVarInt(),
                offset = buffer.readVarInt(),
                data = buffer.readByteArray(UploadSocialPhotoPacket.MAX_CHUNK_BYTES)
            )
        }
    }
}
