/*
 * Models a data-free packet recognised only by its "open_pc" identifier. Its empty encode and its
 * decode, which ignores the buffer, keep the wire format at zero bytes.
 */
package com.selvomex.cobblemon_smartphone.network.packet

import com.selvomex.cobblemon_smartphone.util.smartphoneResource
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.resources.ResourceLocation

/**
 * PC屏幕界面打开数据包
 * 用于发送打开PC屏幕界面的指令
 */
class OpenPCPacket() : CobblemonSmartphoneNetworkPacket<OpenPCPacket> {
    companion object {
        val ID = smartphoneResource("open_pc")

        fun decode(buffer: RegistryFriendlyByteBuf): OpenPCPacket {
            return OpenPCPacket()
        }
    }

    /**
     * Returns the companion ID, so every instance reports the same identifier.
     */
    override val id: ResourceLocation
        get() = ID

    override fun encode(buffer: RegistryFriendlyByteBuf) {
        // 不需要额外数据，仅用于触发界面打开
    }
}
