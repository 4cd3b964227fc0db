/*
 * Reports the outcome of an upgrade install as the key, a success flag, a message translation key
 * and the added capacity, written and read in that fixed order.
 */
package com.selvomex.cobblemon_smartphone.network.packet

import com.selvomex.cobblemon_smartphone.util.smartphoneResource
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.resources.ResourceLocation

/**
 * 업그레이드 설치 요청 결과를 보고한다.
 *
 * @property upgradeKey 설치를 시도한 업그레이드 ID.
 * @property success 서버가 설치를 적용했는지.
 * @property messageKey 결과 메시지 번역 키.
 * @property addedCapacity 추가된 용량 (기본값 0).
 */
class InstallUpgradeResultPacket(
    val upgradeKey: String,
    val success: Boolean,
    val messageKey: String,
    val addedCapacity: Int = 0,
) : CobblemonSmartphoneNetworkPacket<InstallUpgradeResultPacket> {
    override val id: ResourceLocation = ID

    override fun encode(buffer: RegistryFriendlyByteBuf) {
        buffer.writeUtf(upgradeKey, MAX_STRING_LENGTH)
        buffer.writeBoolean(success)
        buffer.writeUtf(messageKey, MAX_STRING_LENGTH)
        // Written as a VarInt, so the default 0 costs one byte, while any negative value would
        // take five.
        buffer.writeVarInt(addedCapacity)
    }

    companion object {
        val ID: ResourceLocation = smartphoneResource("install_upgrade_result")
        private const val MAX_STRING_LENGTH = 128

        /**
         * Reads fields in exactly encode's order; swapping any two would misparse the rest of the
         * buffer, for example reading the success flag from string bytes.
         */
        fun decode(buffer: RegistryFriendlyByteBuf): InstallUpgradeResultPacket {
            val upgradeKey = buffer.readUtf(MAX_STRING_LENGTH)
            val success = buffer.readBoolean()
            val messageKey = buffer.readUtf(MAX_STRING_LENGTH)
            val addedCapacity = buffer.readVarInt()
            return InstallUpgradeResultPacket(upgradeKey, success, messageKey, addedCapacity)
        }
    }
}
