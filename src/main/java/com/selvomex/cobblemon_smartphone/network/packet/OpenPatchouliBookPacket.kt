/*
 * Carries a single string, bookId, across the network. Encode writes it and decode reads it back,
 * both with a 128-character cap, so the two sides agree on the limit.
 */
package com.selvomex.cobblemon_smartphone.network.packet

import com.selvomex.cobblemon_smartphone.util.smartphoneResource
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.resources.ResourceLocation

/**
 * Patchouli手册界面打开数据包
 * 用于发送打开指定ID的Patchouli指南书的指令
 */
class OpenPatchouliBookPacket(
    val bookId: String
) : CobblemonSmartphoneNetworkPacket<OpenPatchouliBookPacket> {
    companion object {
        val ID = smartphoneResource("open_patchouli_book")

        fun decode(buffer: RegistryFriendlyByteBuf) = OpenPatchouliBookPacket(
            bookId = buffer.readUtf(128)
        )
    }

    override val id: ResourceLocation
        get() = ID

    override fun encode(buffer: RegistryFriendlyByteBuf) {
        // A bookId longer than 128 characters makes writeUtf throw rather than truncate.
        buffer.writeUtf(bookId, 128)
    }
}
