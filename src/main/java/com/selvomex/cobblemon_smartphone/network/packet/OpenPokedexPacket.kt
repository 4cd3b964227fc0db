/*
 * Carries one PokedexType value. Encode writes it and decode reads it back, so the receiver gets
 * the constant the sender chose.
 */
package com.selvomex.cobblemon_smartphone.network.packet

import com.cobblemon.mod.common.client.pokedex.PokedexType
import com.selvomex.cobblemon_smartphone.util.smartphoneResource
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.resources.ResourceLocation

/**
 * 图鉴界面打开数据包
 * 用于发送打开指定类型图鉴界面的指令
 */
class OpenPokedexPacket(
    val type: PokedexType
) : CobblemonSmartphoneNetworkPacket<OpenPokedexPacket> {
    companion object {
        val ID = smartphoneResource("open_pokedex")

        fun decode(buffer: RegistryFriendlyByteBuf) = OpenPokedexPacket(
            type = buffer.readEnum(PokedexType::class.java)
        )
    }

    override val id: ResourceLocation
        get() = ID

    override fun encode(buffer: RegistryFriendlyByteBuf) {
        // writeEnum sends the constant's ordinal as a VarInt, so both sides need PokedexType
        // declared in the same order. A reordering would decode a different type.
        buffer.writeEnum(type)
    }
}
