/*
 * Defines a party-heal request with no payload: encode writes nothing and decode reads nothing, so
 * the packet's meaning comes entirely from its ID.
 */
package com.selvomex.cobblemon_smartphone.network.packet

import com.selvomex.cobblemon_smartphone.util.smartphoneResource
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.resources.ResourceLocation

/**
 * 플레이어 파티 회복 요청 패킷.
 *
 * 페이로드 없음.
 */
class HealPokemonPacket : CobblemonSmartphoneNetworkPacket<HealPokemonPacket> {
    override val id: ResourceLocation = ID

    override fun encode(buffer: RegistryFriendlyByteBuf) {
        // 페이로드 없음
    }

    companion object {
        val ID: ResourceLocation = smartphoneResource("heal_pokemon")

        /**
         * Returns a fresh instance without touching the buffer, matching the empty encode.
         */
        fun decode(buffer: RegistryFriendlyByteBuf): HealPokemonPacket {
            return HealPokemonPacket()
        }
    }
}
