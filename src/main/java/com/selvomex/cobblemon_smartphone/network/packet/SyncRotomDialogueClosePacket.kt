/*
 * Wraps one player UUID in a packet with its own identifier. encode writes the UUID as two longs,
 * or 16 bytes, and decode reads it back.
 */
package com.selvomex.cobblemon_smartphone.network.packet

import com.selvomex.cobblemon_smartphone.util.smartphoneResource
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.resources.ResourceLocation
import java.util.UUID

class SyncRotomDialogueClosePacket(
    val playerUuid: UUID
) : CobblemonSmartphoneNetworkPacket<SyncRotomDialogueClosePacket> {
    override val id = ID

    override fun encode(buffer: RegistryFriendlyByteBuf) {
        // A UUID has a fixed size, so unlike the strings in the config packet it needs no length
        // prefix or limit.
        buffer.writeUUID(playerUuid)
    }

    companion object {
        val ID: ResourceLocation = smartphoneResource("sync_rotom_dialogue_close")

        fun decode(buffer: RegistryFriendlyByteBuf): SyncRotomDialogueClosePacket {
            return SyncRotomDialogueClosePacket(
                playerUuid = buffer.readUUID()
            )
        }
    }
}
