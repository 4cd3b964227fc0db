/*
 * Defines a payload-free packet keyed by "open_rct_trainer_card_screen", an identifier distinct
 * from the trainer card packet's. Encode leaves the buffer untouched and decode never reads it.
 */
package com.selvomex.cobblemon_smartphone.network.packet

import com.selvomex.cobblemon_smartphone.util.smartphoneResource
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.resources.ResourceLocation

/**
 * RCT 训练家卡片 Screen 打开数据包
 * 用于发送打开 RCT 训练家卡片 Screen 的指令
 */
class OpenRctTrainerCardScreenPacket() : CobblemonSmartphoneNetworkPacket<OpenRctTrainerCardScreenPacket> {
    companion object {
        val ID = smartphoneResource("open_rct_trainer_card_screen")

        fun decode(buffer: RegistryFriendlyByteBuf) = OpenRctTrainerCardScreenPacket()
    }

    /**
     * Returns the companion ID, shared by all instances.
     */
    override val id: ResourceLocation
        get() = ID

    override fun encode(buffer: RegistryFriendlyByteBuf) {
        // 无需额外数据
    }
}
