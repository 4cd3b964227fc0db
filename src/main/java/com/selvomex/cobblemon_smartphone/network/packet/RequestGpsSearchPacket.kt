/*
 * Carries a GPS search request made of a request id and a biome id, written as a variable-length
 * long followed by a UTF string.
 */
package com.selvomex.cobblemon_smartphone.network.packet

import com.selvomex.cobblemon_smartphone.util.smartphoneResource
import net.minecraft.network.RegistryFriendlyByteBuf

class RequestGpsSearchPacket(
    val requestId: Long,
    val biomeId: String
) : CobblemonSmartphoneNetworkPacket<RequestGpsSearchPacket> {
    override val id = ID

    override fun encode(buffer: RegistryFriendlyByteBuf) {
        buffer.writeVarLong(requestId)
        // This 128 limit must match readUtf(128) in decode, or valid ids could fail to read.
        buffer.writeUtf(biomeId, 128)
    }

    companion object {
        val ID = smartphoneResource("request_gps_search")
        fun decode(buffer: RegistryFriendlyByteBuf) = RequestGpsSearchPacket(
            buffer.readVarLong(),
            buffer.readUtf(128)
        )
    }
}
