package com.selvomex.cobblemon_smartphone.network.packet

import com.selvomex.cobblemon_smartphone.util.smartphoneResource
import java.util.UUID
import net.minecraft.network.RegistryFriendlyByteBuf

/**
 * One chunk of a social photo upload: [data] starts at [offset] within a photo of [totalBytes] bytes.
 * A chunk holds at most [MAX_CHUNK_BYTES] bytes.
 */
class UploadSocialPhotoPacket(
    val photoId: UUID,
    val totalBytes: Int,
    val offset: Int,
    val data: ByteArray
) : CobblemonSmartphoneNetworkPacket<UploadSocialPhotoPacket> {

    override val id = ID

    override fun encode(buffer: RegistryFriendlyByteBuf) {
        buffer.writeUUID(photoId)
        buffer.writeVarInt(totalBytes)
        buffer.writeVarInt(offset)
        buffer.writeByteArray(data)
    }

    companion object {
        /**
         * Caps the array decode will accept; a longer data array still encodes but fails on read.
         */
        const val MAX_CHUNK_BYTES = 24576
        val ID = smartphoneResource("upload_social_photo")

        /**
         * Read order mirrors encode: UUID, total size, offset, then the length-prefixed chunk
         * bytes.
         */
        fun decode(buffer: RegistryFriendlyByteBuf): UploadSocialPhotoPacket {
            val photoId = buffer.readUUID()
            // totalBytes and offset are taken as sent; decode does not check that offset plus the
            // chunk fits within totalBytes.
            val totalBytes = buffer.readVarInt()
            val offset = buffer.readVarInt()
            val data = buffer.readByteArray(MAX_CHUNK_BYTES)
            return UploadSocialPhotoPacket(photoId, totalBytes, offset, data)
        }
    }
}
