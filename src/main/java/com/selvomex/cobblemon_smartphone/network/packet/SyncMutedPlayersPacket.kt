/*
 * Serializes a list of UUIDs as a VarInt count followed by each UUID, and decode reads them back
 * in the same order.
 */
package com.selvomex.cobblemon_smartphone.network.packet

import com.selvomex.cobblemon_smartphone.util.smartphoneResource
import net.minecraft.network.RegistryFriendlyByteBuf
import java.util.UUID

class SyncMutedPlayersPacket(
    val players: List<UUID>
) : CobblemonSmartphoneNetworkPacket<SyncMutedPlayersPacket> {
    override val id = ID

    override fun encode(buffer: RegistryFriendlyByteBuf) {
        buffer.writeVarInt(players.size)
        players.forEach { buffer.writeUUID(it) }
    }

    companion object {
        val ID = smartphoneResource("sync_muted_players")
        fun decode(buffer: RegistryFriendlyByteBuf): SyncMutedPlayersPacket {
            val count = buffer.readVarInt()
            // Entries keep their order on the wire, and duplicates are not removed.
            return SyncMutedPlayersPacket((0 until count).map { buffer.readUUID() })
        }
    }
}
