/*
 * Represents a packet that carries no data beyond its identifier. Encode writes zero bytes and
 * decode reads none, so any two decoded instances are interchangeable.
 */
package com.selvomex.cobblemon_smartphone.network.packet

import com.selvomex.cobblemon_smartphone.util.smartphoneResource
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.resources.ResourceLocation

/**
 * GPS屏幕界面打开数据包
 * 用于发送打开GPS屏幕界面的指令
 */

class OpenGpsScreenPacket() : CobblemonSmartphoneNetworkPacket<OpenGpsScreenPacket> {
    companion object {
        val ID = smartphoneResource("open_gps_screen")

        /**
         * The buffer is ignored because encode wrote nothing for this packet.
         */
        fun decode(buffer: RegistryFriendlyByteBuf): OpenGpsScreenPacket {
            return OpenGpsScreenPacket()
        }
    }

    override val id: ResourceLocation
        get() = ID

    override fun encode(buffer: RegistryFriendlyByteBuf) {
        // 不需要额外数据，仅用于触发界面打开
    }
}
