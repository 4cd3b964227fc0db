// Stand-in for Cobblemon's ClientNetworkPacketHandler (the host is served by no registry): handles a
// packet the server sent, on the client.
package com.cobblemon.mod.common.api.net

import net.minecraft.client.Minecraft

interface ClientNetworkPacketHandler<T : NetworkPacket<T>> {
    fun handle(packet: T, client: Minecraft)
}
