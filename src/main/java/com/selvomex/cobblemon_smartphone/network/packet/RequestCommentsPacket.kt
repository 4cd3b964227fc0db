/*
 * Requests the comments of one post, identified only by its postId. The id is written and read
 * back as a single VarLong.
 */
package com.selvomex.cobblemon_smartphone.network.packet

import com.selvomex.cobblemon_smartphone.util.smartphoneResource
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.resources.ResourceLocation

class RequestCommentsPacket(
    val postId: Long,
) : CobblemonSmartphoneNetworkPacket<RequestCommentsPacket> {
    override val id: ResourceLocation = ID

    override fun encode(buffer: RegistryFriendlyByteBuf) {
        buffer.writeVarLong(postId)
    }

    companion object {
        val ID: ResourceLocation = smartphoneResource("request_comments")

        fun decode(buffer: RegistryFriendlyByteBuf): RequestCommentsPacket {
            // The post id is the only field, so decode mirrors encode exactly.
            return RequestCommentsPacket(buffer.readVarLong())
        }
    }
}
