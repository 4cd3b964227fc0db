/*
 * Builds and reads the client request for one page of messages with a single partner, identified
 * by UUID, with beforeId as the paging cursor.
 */
package com.selvomex.cobblemon_smartphone.network.packet

import com.selvomex.cobblemon_smartphone.util.smartphoneResource
import java.util.UUID
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.resources.ResourceLocation

/**
 * 클라이언트 -> 서버: 한 파트너와의 대화 내역 페이지 요청.
 */
class RequestThreadPagePacket(
    val otherUuid: UUID,
    val beforeId: Long
) : CobblemonSmartphoneNetworkPacket<RequestThreadPagePacket> {
    override val id: ResourceLocation = ID

    override fun encode(buffer: RegistryFriendlyByteBuf) {
        buffer.writeUUID(otherUuid)
        buffer.writeVarLong(beforeId)
    }

    companion object {
        val ID: ResourceLocation = smartphoneResource("request_thread_page")
        /**
         * Reads the UUID and then the var-long, the exact order encode writes them; swapping the
         * two would misread both fields.
         */
        fun decode(buffer: RegistryFriendlyByteBuf): RequestThreadPagePacket {
            val otherUuid = buffer.readUUID()
            val beforeId = buffer.readVarLong()
            return RequestThreadPagePacket(otherUuid, beforeId)
        }
    }
}
