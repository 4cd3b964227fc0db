/*
 * Defines an empty-payload packet identified by "open_pokeinfo_screen". Encode adds nothing to the
 * buffer and decode builds a fresh instance without reading, so both directions stay at zero
 * bytes.
 */
package com.selvomex.cobblemon_smartphone.network.packet

import com.selvomex.cobblemon_smartphone.util.smartphoneResource
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.resources.ResourceLocation

/**
 * 精灵信息界面打开数据包
 * 用于发送打开精灵信息界面的指令
 */
class OpenPokeInfoScreenPacket() : CobblemonSmartphoneNetworkPacket<OpenPokeInfoScreenPacket> {
    companion object {
        val ID = smartphoneResource("open_pokeinfo_screen")

        /**
         * There is nothing to read, matching the empty encode below.
         */
        fun decode(buffer: RegistryFriendlyByteBuf): OpenPokeInfoScreenPacket {
            return OpenPokeInfoScreenPacket()
        }
    }

    override val id: ResourceLocation
        get() = ID

    override fun encode(buffer: RegistryFriendlyByteBuf) {
        // 不需要额外数据，仅用于触发界面打开
    }
}
