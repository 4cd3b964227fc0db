/*
 * Carries a new social post from the client to the server. It writes the post text, then the
 * attachment fields, then the poll. The photo goes behind a presence flag, followed by its UUID,
 * width and height. The poll is a question and a count-prefixed list of options. The decoder reads
 * the same fields in the same order, and it caps the number of poll options it reads at
 * MAX_POLL_OPTIONS.
 */
package com.selvomex.cobblemon_smartphone.network.packet

import com.selvomex.cobblemon_smartphone.social.PokemonAttachment
import com.selvomex.cobblemon_smartphone.social.SocialPhotoRef
import com.selvomex.cobblemon_smartphone.util.smartphoneResource
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.resources.ResourceLocation

/**
 * Client -> server: a new post with [text], optionally the party Pokémon in [partySlot] (showing
 * the PokemonAttachment.DETAIL_* bits of [details]), an uploaded [photo] and a poll (a blank
 * [pollQuestion] means none). The server answers with a SocialMutationResultPacket carrying
 * [requestId].
 */
class CreatePostPacket(
    val requestId: Long,
    val text: String,
    val partySlot: Int = -1,
    val details: Int = PokemonAttachment.ALL_DETAILS,
    val photo: SocialPhotoRef? = null,
    val pollQuestion: String = "",
    val pollOptions: List<String> = emptyList(),
) : CobblemonSmartphoneNetworkPacket<CreatePostPacket> {
    override val id: ResourceLocation = ID

    /**
     * Order: request id, text, slot, detail bits, photo flag and fields, poll question, option
     * count and options.
     */
    override fun encode(buffer: RegistryFriendlyByteBuf) {
        buffer.writeVarLong(requestId)
        buffer.writeUtf(text, MAX_TEXT)
        // With the default of -1, the VarInt uses the full five bytes that any negative value
        // takes.
        buffer.writeVarInt(partySlot)
        buffer.writeVarInt(details)
        // The flag tells decode whether the three photo fields follow.
        buffer.writeBoolean(photo != null)
        photo?.let { buffer.writeUUID(it.id); buffer.writeVarInt(it.width); buffer.writeVarInt(it.height) }
        buffer.writeUtf(pollQuestion, MAX_POLL_TEXT)
        buffer.writeVarInt(pollOptions.size)
        pollOptions.forEach { buffer.writeUtf(it, MAX_POLL_TEXT) }
    }

    companion object {
        val ID: ResourceLocation = smartphoneResource("create_post")
        const val MAX_TEXT = 4096
        private const val MAX_POLL_TEXT = 256
        private const val MAX_POLL_OPTIONS = 8

        /**
         * Named arguments are evaluated in the order they are written here, and that order is the
         * read order, so it must stay the same as in encode.
         */
        fun decode(buffer: RegistryFriendlyByteBuf) = CreatePostPacket(
            requestId = buffer.readVarLong(),
            text = buffer.readUtf(MAX_TEXT),
            partySlot = buffer.readVarInt(),
            details = buffer.readVarInt(),
            photo = if (buffer.readBoolean()) SocialPhotoRef(buffer.readUUID(), buffer.readVarInt(), buffer.readVarInt()) else null,
            pollQuestion = buffer.readUtf(MAX_POLL_TEXT),
            pollOptions = List(buffer.readVarInt().coerceIn(0, MAX_POLL_OPTIONS)) { buffer.readUtf(MAX_POLL_TEXT) },
        )
    }
}
