/*
 * Carries whether a player has a Rotom equipped, along with three appearance strings: phone
 * colour, accessory and ribbon colour. Fields are written and read in one fixed order, and all
 * three strings are sent even when hasRotom is false.
 */
package com.selvomex.cobblemon_smartphone.network.packet

import com.selvomex.cobblemon_smartphone.util.smartphoneResource
import java.util.UUID
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.resources.ResourceLocation

/**
 * 로톰 장착 상태(유무 및 외형 옵션) 동기화 패킷
 */
class SyncRotomEquipStatePacket(
    val playerUuid: UUID,
    val hasRotom: Boolean,
    val phoneColor: String,
    val accessory: String,
    val ribbonColor: String
) : CobblemonSmartphoneNetworkPacket<SyncRotomEquipStatePacket> {

    override val id: ResourceLocation = ID

    override fun encode(buffer: RegistryFriendlyByteBuf) {
        buffer.writeUUID(playerUuid)
        buffer.writeBoolean(hasRotom)
        // writeUtf with no limit allows the library's default maximum length, and decode's readUtf
        // uses the same default, so strings within that length round-trip.
        buffer.writeUtf(phoneColor)
        buffer.writeUtf(accessory)
        buffer.writeUtf(ribbonColor)
    }

    companion object {
        val ID: ResourceLocation = smartphoneResource("sync_rotom_equip_state")

        fun decode(buffer: RegistryFriendlyByteBuf): SyncRotomEquipStatePacket {
            val playerUuid = buffer.readUUID()
            val hasRotom = buffer.readBoolean()
            val phoneColor = buffer.readUtf()
            val accessory = buffer.readUtf()
            val ribbonColor = buffer.readUtf()
            return SyncRotomEquipStatePacket(playerUuid, hasRotom, phoneColor, accessory, ribbonColor)
        }
    }
}
