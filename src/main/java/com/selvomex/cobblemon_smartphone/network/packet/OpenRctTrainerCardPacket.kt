/*
 * Defines a packet with no payload, known only by its "open_rct_trainer_card" identifier. Encode
 * writes nothing and decode returns a new instance without touching the buffer.
 */
package com.selvomex.cobblemon_smartphone.network.packet

import com.selvomex.cobblemon_smartphone.util.smartphoneResource
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.resources.ResourceLocation

/**
 * 用于发送打开RCT训练家卡片界面的指令
 */
class OpenRctTrainerCardPacket() : CobblemonSmartphoneNetworkPacket<OpenRctTrainerCardPacket> {
    companion object {
        val ID = smartphoneResource("open_rct_trainer_card")

        fun decode(buffer: RegistryFriendlyByteBuf) = OpenRctTrainerCardPacket()
    }

    override val id: ResourceLocation
        get() = ID

    override fun encode(buffer: RegistryFriendlyByteBuf) {
        // 无需额外数据
    }
}
