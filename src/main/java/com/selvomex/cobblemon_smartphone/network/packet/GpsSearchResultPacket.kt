package com.selvomex.cobblemon_smartphone.network.packet

import com.selvomex.cobblemon_smartphone.util.smartphoneResource
import net.minecraft.core.BlockPos
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.resources.ResourceLocation

/**
 * GPS 검색 결과 패킷.
 *
 * @param requestId 클라이언트가 응답을 매칭하기 위한 ID
 * @param status 검색 결과 코드
 * @param dimension 결과 차원 문자열
 * @param pos 결과 좌표 또는 null
 */
class GpsSearchResultPacket(
    val requestId: Long,
    val status: Status,
    val dimension: String,
    val pos: BlockPos?,
) : CobblemonSmartphoneNetworkPacket<GpsSearchResultPacket> {
    override val id: ResourceLocation = ID

    override fun encode(buffer: RegistryFriendlyByteBuf) {
        buffer.writeVarLong(requestId)
        // The status goes by enum name, so renaming a constant breaks older peers; decode turns a
        // name it can't match into ERROR.
        buffer.writeUtf(status.name)
        // Longer than 64 characters makes writeUtf throw; the 64 must equal the read limit in
        // decode.
        buffer.writeUtf(dimension, 64)
        // The presence flag comes first so decode knows whether block position bytes follow.
        buffer.writeBoolean(pos != null)
        pos?.let { buffer.writeBlockPos(it) }
    }

    /** GPS 검색 결과 상태. 알 수 없는 값은 [ERROR]로 폴백. */
    enum class Status { FOUND, NOT_FOUND, RATE_LIMITED, ERROR }

    companion object {
        val ID: ResourceLocation = smartphoneResource("gps_search_result")

        fun decode(buffer: RegistryFriendlyByteBuf): GpsSearchResultPacket {
            val requestId = buffer.readVarLong()
            // The 32-character read limit covers every Status name; any failure to read or match
            // falls back to ERROR and doesn't abort decoding.
            val status =
                try {
                    Status.valueOf(buffer.readUtf(32))
                } catch (_: Throwable) {
                    Status.ERROR
                }
            val dimension = buffer.readUtf(64)
            val hasPos = buffer.readBoolean()
            val pos = if (hasPos) buffer.readBlockPos() else null
            return GpsSearchResultPacket(requestId, status, dimension, pos)
        }
    }
}
