/*
 * Carries a player's UUID, the open flag and three view flags. The encode method always writes all
 * five fields. Decode reads the three trailing flags only while bytes remain, so a payload holding
 * just the UUID and the open flag still decodes, with the missing flags set to false.
 */
package com.selvomex.cobblemon_smartphone.network.packet

import com.selvomex.cobblemon_smartphone.util.smartphoneResource
import java.util.UUID
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.resources.ResourceLocation

/**
 * Pacchetto per sincronizzare lo stato di apertura/chiusura del telefono tra Client e Server.
 */
class SyncSmartphoneOpenStatePacket(
    val playerUuid: UUID,
    val isOpen: Boolean,
    val isHorizontal: Boolean = false,
    val isSelfie: Boolean = false,
    val isPhotoMode: Boolean = false
) : CobblemonSmartphoneNetworkPacket<SyncSmartphoneOpenStatePacket> {

    override val id: ResourceLocation = ID


    companion object {
        val ID: ResourceLocation = smartphoneResource("sync_smartphone_open_state")

        fun decode(buffer: RegistryFriendlyByteBuf): SyncSmartphoneOpenStatePacket {
            val playerUuid = buffer.readUUID()
            val isOpen = buffer.readBoolean()
            // Each flag is read by position and falls back to false once the buffer is exhausted.
            // For example, a payload ending after isOpen yields false for all three flags.
            val isHorizontal = if (buffer.isReadable) buffer.readBoolean() else false
            val isSelfie = if (buffer.isReadable) buffer.readBoolean() else false
            val isPhotoMode = if (buffer.isReadable) buffer.readBoolean() else false
            return SyncSmartphoneOpenStatePacket(playerUuid, isOpen, isHorizontal, isSelfie, isPhotoMode)
        }
    }

    /**
     * The write order must match decode. A flag appended at the end keeps shorter payloads
     * decodable through the isReadable fallback.
     */
    override fun encode(buffer: RegistryFriendlyByteBuf) {
        buffer.writeUUID(playerUuid)
        buffer.writeBoolean(isOpen)
        buffer.writeBoolean(isHorizontal)
        buffer.writeBoolean(isSelfie)
        buffer.writeBoolean(isPhotoMode)
    }
}
