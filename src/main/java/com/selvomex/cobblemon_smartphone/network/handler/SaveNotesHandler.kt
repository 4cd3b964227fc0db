/*
 * Stores a client's notes through NotesStorage on the server thread. The enableNotes flag is read
 * inside the scheduled task, so when notes are turned off the packet is dropped with no write and
 * no reply to the client.
 */
package com.selvomex.cobblemon_smartphone.network.handler

import com.cobblemon.mod.common.api.net.ServerNetworkPacketHandler
import com.selvomex.cobblemon_smartphone.CobblemonSmartphone
import com.selvomex.cobblemon_smartphone.network.packet.SaveNotesPacket
import com.selvomex.cobblemon_smartphone.util.NotesStorage
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerPlayer

object SaveNotesHandler : ServerNetworkPacketHandler<SaveNotesPacket> {
    override fun handle(packet: SaveNotesPacket, server: MinecraftServer, player: ServerPlayer) {
        server.execute {
            if (!CobblemonSmartphone.config.features.enableNotes) return@execute
            NotesStorage.write(player, packet.notes)
        }
    }
}
