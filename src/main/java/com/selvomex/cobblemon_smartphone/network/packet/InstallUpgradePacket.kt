/*
 * Carries one upgrade key as a single length-capped UTF string; encode and decode share
 * MAX_KEY_LENGTH so both sides apply the same limit.
 */
package com.selvomex.cobblemon_smartphone.network.packet

import com.selvomex.cobblemon_smartphone.util.smartphoneResource
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.resources.ResourceLocation

/**
 * 업그레이드 설치 요청 패킷.
 *
 * @property upgradeKey 설치할 업그레이드 ID.
 */
class InstallUpgradePacket(val upgradeKey: String) : CobblemonSmartphoneNetworkPacket<InstallUpgradePacket> {
    override val id: ResourceLocation = ID

    override fun encode(buffer: RegistryFriendlyByteBuf) {
        buffer.writeUtf(upgradeKey, MAX_KEY_LENGTH)
    }

    companion object {
        val ID: ResourceLocation = smartphoneResource("install_upgrade")
        /**
         * Caps the key at 128 characters; writeUtf throws on a longer key before sending, and
         * readUtf rejects a longer incoming string rather than truncating it.
         */
        private const val MAX_KEY_LENGTH = 128

        fun decode(buffer: RegistryFriendlyByteBuf): InstallUpgradePacket {
            val upgradeKey = buffer.readUtf(MAX_KEY_LENGTH)
            return InstallUpgradePacket(upgradeKey)
        }
    }
}
