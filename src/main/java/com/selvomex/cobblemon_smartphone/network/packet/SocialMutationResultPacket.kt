package com.selvomex.cobblemon_smartphone.network.packet

import com.selvomex.cobblemon_smartphone.util.smartphoneResource
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.resources.ResourceLocation

/**
 * Server -> client: how a write sent with [requestId] (a post or a message) ended. A failed one is
 * shown as "message.nbp.social.result.<status in lower case>".
 */
class SocialMutationResultPacket(
    val requestId: Long,
    val status: Status,
) : CobblemonSmartphoneNetworkPacket<SocialMutationResultPacket> {
    override val id: ResourceLocation = ID

    /** Sent by ordinal. */
    enum class Status {
        /**
         * Ordinals go on the wire, so existing entries must keep their positions. The lower-cased
         * name also forms the translation key suffix.
         */
        SUCCESS, DISABLED, BANNED, COOLDOWN, TOO_LONG, EMPTY, NOT_ALLOWED, MUTUAL_ONLY, NOT_FOUND, INVALID;

        companion object {
            /**
             * An unknown ordinal, for example 42, becomes INVALID instead of throwing.
             */
            fun byId(id: Int): Status = entries.getOrElse(id) { INVALID }
        }
    }

    override fun encode(buffer: RegistryFriendlyByteBuf) {
        buffer.writeVarLong(requestId)
        buffer.writeVarInt(status.ordinal)
    }

    companion object {
        val ID: ResourceLocation = smartphoneResource("social_mutation_result")

        fun decode(buffer: RegistryFriendlyByteBuf) =
            SocialMutationResultPacket(buffer.readVarLong(), Status.byId(buffer.readVarInt()))
    }
}
