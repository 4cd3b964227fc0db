/*
 * Carries a direct message from the client to the server. It holds the recipient's UUID, the text,
 * an optional party slot with its detail bits, and an optional photo written behind a presence
 * flag. Encode and decode go through the fields in the same fixed order. The text is limited to
 * MAX_TEXT characters in both directions.
 */
package com.selvomex.cobblemon_smartphone.network.packet

import com.selvomex.cobblemon_smartphone.social.PokemonAttachment
import com.selvomex.cobblemon_smartphone.social.SocialPhotoRef
import com.selvomex.cobblemon_smartphone.util.smartphoneResource
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.resources.ResourceLocation
import java.util.UUID

/**
 * Client -> server: a direct message to [otherUuid], optionally with the party Pokémon in
 * [partySlot] (showing the PokemonAttachment.DETAIL_* bits of [details]) and an uploaded [photo].
 * The server answers with a SocialMutationResultPacket carrying [requestId].
 */
class SendDmPacket(
    val requestId: Long,
    val otherUuid: UUID,
    val text: String,
    val partySlot: Int = -1,
    val details: Int = PokemonAttachment.ALL_DETAILS,
    val photo: SocialPhotoRef? = null,
) : CobblemonSmartphoneNetworkPacket<SendDmPacket> {
    override val id: ResourceLocation = ID

    /**
     * Order: request id, recipient, text, slot, detail bits, photo flag, then the photo's UUID,
     * width and height.
     */
    override fun encode(buffer: RegistryFriendlyByteBuf) {
        buffer.writeVarLong(requestId)
        buffer.writeUUID(otherUuid)
        buffer.writeUtf(text, MAX_TEXT)
        buffer.writeVarInt(partySlot)
        buffer.writeVarInt(details)
        // Without a photo only the false flag is written, and decode then reads no photo fields.
        buffer.writeBoolean(photo != null)
        photo?.let { buffer.writeUUID(it.id); buffer.writeVarInt(it.width); buffer.writeVarInt(it.height) }
    }

    companion object {
        val ID: ResourceLocation = smartphoneResource("send_dm")
        const val MAX_TEXT = 4096

        /**
         * The arguments are read in the order written, so they must follow encode field for field.
         */
        fun decode(buffer: RegistryFriendlyByteBuf) = SendDmPacket(
            requestId = buffer.readVarLong(),
            otherUuid = buffer.readUUID(),
            text = buffer.readUtf(MAX_TEXT),
            partySlot = buffer.readVarInt(),
            details = buffer.readVarInt(),
            photo = if (buffer.readBoolean()) SocialPhotoRef(buffer.readUUID(), buffer.readVarInt(), buffer.readVarInt()) else null,
        )
    }
}
