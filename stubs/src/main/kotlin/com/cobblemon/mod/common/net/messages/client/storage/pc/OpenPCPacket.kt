// Stand-in for Cobblemon's packet that opens a PC on a player's client (the host is served by no
// registry): the launcher keeps it in standin.Network.received(player).
package com.cobblemon.mod.common.net.messages.client.storage.pc

import com.cobblemon.mod.common.api.net.NetworkPacket
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.resources.ResourceLocation
import java.util.UUID

class OpenPCPacket(private val storeId: UUID) : NetworkPacket<OpenPCPacket> {
    override val id: ResourceLocation = ResourceLocation.fromNamespaceAndPath("cobblemon", "open_pc")

    override fun encode(buffer: RegistryFriendlyByteBuf) {
        buffer.writeUUID(storeId)
    }
}
