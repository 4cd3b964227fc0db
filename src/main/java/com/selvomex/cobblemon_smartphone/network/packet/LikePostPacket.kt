package com.selvomex.cobblemon_smartphone.network.packet

import com.selvomex.cobblemon_smartphone.util.smartphoneResource
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.resources.ResourceLocation

/**
 * 게시물 좋아요 요청 패킷.
 *
 * @property postId 대상 게시물 ID
 * @property liked 좋아요 상태 — `true`: 좋아요, `false`: 좋아요 해제
 */
class LikePostPacket(
    val postId: Long,
    val liked: Boolean,
) : CobblemonSmartphoneNetworkPacket<LikePostPacket> {
    override val id: ResourceLocation = ID

    /**
     * Decode reads postId, then liked, matching this order; swapping them would misread every
     * packet.
     */
    override fun encode(buffer: RegistryFriendlyByteBuf) {
        buffer.writeVarLong(postId)
        buffer.writeBoolean(liked)
    }

    companion object {
        val ID: ResourceLocation = smartphoneResource("like_post")

        /**
         * The ID is a variable-length long, so small IDs cost fewer bytes on the wire.
         */
        fun decode(buffer: RegistryFriendlyByteBuf): LikePostPacket {
            val postId = buffer.readVarLong()
            val liked = buffer.readBoolean()
            return LikePostPacket(postId, liked)
        }
    }
}
