/*
 * Builds and reads the client request for one page of conversation threads, keyed by a timestamp
 * cursor instead of a request id.
 */
package com.selvomex.cobblemon_smartphone.network.packet

import com.selvomex.cobblemon_smartphone.util.smartphoneResource
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.resources.ResourceLocation

/**
 * 클라이언트 -> 서버: 대화방 목록 페이지 요청.
 * [beforeTimestamp] 이 값보다 오래된 스레드를 요청한다.
 */
class RequestThreadListPacket(
    val beforeTimestamp: Long = 0L
) : CobblemonSmartphoneNetworkPacket<RequestThreadListPacket> {
    override val id: ResourceLocation = ID

    override fun encode(buffer: RegistryFriendlyByteBuf) {
        // Written as a fixed eight-byte long, not a var-long like the other requests, so decode
        // must use readLong; the default 0 is sent as is.
        buffer.writeLong(beforeTimestamp)
    }

    companion object {
        val ID: ResourceLocation = smartphoneResource("request_thread_list")
        fun decode(buffer: RegistryFriendlyByteBuf): RequestThreadListPacket =
            RequestThreadListPacket(buffer.readLong())
    }
}
