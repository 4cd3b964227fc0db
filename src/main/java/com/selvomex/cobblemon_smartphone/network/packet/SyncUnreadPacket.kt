package com.selvomex.cobblemon_smartphone.network.packet

import com.selvomex.cobblemon_smartphone.util.smartphoneResource
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.resources.ResourceLocation

/** Server -> client: how many direct messages the player has not read, over all threads. */
class SyncUnreadPacket(val total: Int) : CobblemonSmartphoneNetworkPacket<SyncUnreadPacket> {
    override val id: ResourceLocation = ID

    override fun encode(buffer: RegistryFriendlyByteBuf) {
        // One VarInt. Counts under 128 take a single byte.
        buffer.writeVarInt(total)
    }

    companion object {
        val ID: ResourceLocation = smartphoneResource("sync_unread")

        fun decode(buffer: RegistryFriendlyByteBuf) = SyncUnreadPacket(buffer.readVarInt())
    }
}
