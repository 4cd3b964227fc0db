/*
 * Holds one direct message and gives it two independent formats: a buffer layout for packets and
 * an NBT compound for the saved world. On the wire, the optional attachment and photo are each
 * marked by a presence boolean. In NBT, an optional part is simply left out when it is null.
 */
package com.selvomex.cobblemon_smartphone.social

import net.minecraft.nbt.CompoundTag
import net.minecraft.network.RegistryFriendlyByteBuf
import java.util.UUID

/** One direct message of a thread; ids are global and rise with time. */
data class DmMessage(
    val id: Long,
    val senderUuid: UUID,
    val text: String,
    val timestamp: Long,
    val attachment: PokemonAttachment? = null,
    val photo: SocialPhotoRef? = null,
) {
    /**
     * decode reads these fields back in exactly this order. Each optional part is preceded by a
     * boolean, so the reader knows whether to expect its bytes.
     */
    fun encode(buffer: RegistryFriendlyByteBuf) {
        buffer.writeVarLong(id)
        buffer.writeUUID(senderUuid)
        buffer.writeUtf(text)
        buffer.writeLong(timestamp)
        buffer.writeBoolean(attachment != null)
        attachment?.encode(buffer)
        buffer.writeBoolean(photo != null)
        // The photo goes out field by field as id, width and height, and decode rebuilds a
        // SocialPhotoRef from those three reads in the same order.
        photo?.let {
            buffer.writeUUID(it.id)
            buffer.writeVarInt(it.width)
            buffer.writeVarInt(it.height)
        }
    }

    fun toNbt(): CompoundTag = CompoundTag().apply {
        putLong("id", this@DmMessage.id)
        putUUID("sender", senderUuid)
        putString("text", text)
        putLong("timestamp", timestamp)
        attachment?.let { put("attachment", it.toNbt()) }
        photo?.let { put("photo", it.toNbt()) }
    }

    companion object {
        fun decode(buffer: RegistryFriendlyByteBuf): DmMessage = DmMessage(
            id = buffer.readVarLong(),
            senderUuid = buffer.readUUID(),
            text = buffer.readUtf(),
            timestamp = buffer.readLong(),
            attachment = if (buffer.readBoolean()) PokemonAttachment.decode(buffer) else null,
            photo = if (buffer.readBoolean()) SocialPhotoRef(buffer.readUUID(), buffer.readVarInt(), buffer.readVarInt()) else null,
        )

        fun fromNbt(tag: CompoundTag): DmMessage? {
            // A tag with no sender UUID gives null, and DmThread.fromNbt then skips that message.
            // Other missing keys read as Minecraft's defaults, such as 0 or "".
            if (!tag.hasUUID("sender")) return null
            return DmMessage(
                id = tag.getLong("id"),
                senderUuid = tag.getUUID("sender"),
                text = tag.getString("text"),
                timestamp = tag.getLong("timestamp"),
                attachment = if (tag.contains("attachment")) PokemonAttachment.fromNbt(tag.getCompound("attachment")) else null,
                photo = if (tag.contains("photo")) SocialPhotoRef.fromNbt(tag.getCompound("photo")) else null,
            )
        }
    }
}
