/*
 * Carries a request for one page of feed entries, positioned by the beforeId cursor and optionally
 * limited to followed accounts or to one hashtag. Encode and decode must share one fixed field
 * order: cursor as a variable-length long, then the filter flag, then the hashtag.
 */
package com.selvomex.cobblemon_smartphone.network.packet

import com.selvomex.cobblemon_smartphone.util.smartphoneResource
import net.minecraft.network.RegistryFriendlyByteBuf

class RequestFeedPagePacket(
    val beforeId: Long,
    val followingOnly: Boolean = false,
    val hashtag: String? = null
) : CobblemonSmartphoneNetworkPacket<RequestFeedPagePacket> {
    override val id = ID

    override fun encode(buffer: RegistryFriendlyByteBuf) {
        buffer.writeVarLong(beforeId)
        buffer.writeBoolean(followingOnly)
        // The presence flag comes before the string, so decode reads text only when the flag is
        // true.
        buffer.writeBoolean(hashtag != null)
        hashtag?.let(buffer::writeUtf)
    }

    companion object {
        val ID = smartphoneResource("request_feed_page")
        // Fields after beforeId are optional and fall back to their defaults when absent.
        fun decode(buffer: RegistryFriendlyByteBuf) = RequestFeedPagePacket(
            beforeId = buffer.readVarLong(),
            followingOnly = if (buffer.isReadable) buffer.readBoolean() else false,
            hashtag = if (buffer.isReadable && buffer.readBoolean()) buffer.readUtf() else null
        )
    }
}
