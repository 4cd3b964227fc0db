/*
 * Builds and reads the client request for one species' full dex entry, tagged with a request id so
 * the reply can be matched; decode must read the fields in the order encode writes them.
 */
package com.selvomex.cobblemon_smartphone.network.packet

import com.selvomex.cobblemon_smartphone.util.smartphoneResource
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.resources.ResourceLocation

/**
 * 클라이언트 -> 서버: 특정 종의 전체 도감 정보를 요청한다.
 * 숫자 dex 생성자는 dex 번호를 문자열로 바꿔 [speciesId]로 보낸다.
 */
class RequestSpeciesDetailPacket(
    val requestId: Long,
    val speciesId: String
) : CobblemonSmartphoneNetworkPacket<RequestSpeciesDetailPacket> {

    override val id: ResourceLocation
        get() = ID

    constructor(requestId: Long, dexNumber: Int) : this(requestId, dexNumber.toString())

    /**
     * Parses speciesId back into a number, so "25" gives 25, while a non-numeric id such as "abc"
     * gives 0.
     */
    val dexNumber: Int
        get() = speciesId.toIntOrNull() ?: 0

    override fun encode(buffer: RegistryFriendlyByteBuf) {
        buffer.writeVarLong(requestId)
        // The 128-character cap here matches readUtf(128) in decode.
        buffer.writeUtf(speciesId, 128)
    }

    companion object {
        val ID: ResourceLocation = smartphoneResource("request_species_detail")

        fun decode(buffer: RegistryFriendlyByteBuf): RequestSpeciesDetailPacket =
            RequestSpeciesDetailPacket(buffer.readVarLong(), buffer.readUtf(128))
    }
}
