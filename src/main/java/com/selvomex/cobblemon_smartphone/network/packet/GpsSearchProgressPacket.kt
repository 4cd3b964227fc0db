package com.selvomex.cobblemon_smartphone.network.packet

import com.selvomex.cobblemon_smartphone.util.smartphoneResource
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.resources.ResourceLocation

/**
 * GPS 검색 진행률 패킷.
 *
 * @param requestId 검색 요청 ID ([GpsSearchResultPacket.requestId]와 같은 값)
 * @param currentRing 현재 검사 중인 ring
 * @param maxRing 전체 검색 범위 내 마지막 ring
 */
class GpsSearchProgressPacket(
    val requestId: Long,
    val currentRing: Int,
    val maxRing: Int,
) : CobblemonSmartphoneNetworkPacket<GpsSearchProgressPacket> {
    override val id: ResourceLocation = ID

    /**
     * Fields are written as variable-length numbers in this order, and decode must read them back
     * in the same order.
     */
    override fun encode(buffer: RegistryFriendlyByteBuf) {
        buffer.writeVarLong(requestId)
        buffer.writeVarInt(currentRing)
        buffer.writeVarInt(maxRing)
    }

    companion object {
        val ID: ResourceLocation = smartphoneResource("gps_search_progress")

        /**
         * Reads requestId, currentRing, maxRing in the order encode wrote them; a change on one
         * side breaks every packet of this type.
         */
        fun decode(buffer: RegistryFriendlyByteBuf): GpsSearchProgressPacket {
            val requestId = buffer.readVarLong()
            val currentRing = buffer.readVarInt()
            val maxRing = buffer.readVarInt()
            return GpsSearchProgressPacket(requestId, currentRing, maxRing)
        }
    }
}
