// Stand-in for Cobblemon's PC links (the host is served by no registry): the PC each player may work
// on from their client, kept on the server when a PC is opened. The launcher's plain PC screen
// makes no moves, so nothing here checks a link.
package com.cobblemon.mod.common.api.storage.pc.link

import com.cobblemon.mod.common.api.storage.PCStore
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class PCLink(val pc: PCStore, val playerUuid: UUID)

object PCLinkManager {
    private val links = ConcurrentHashMap<UUID, PCLink>()

    fun addLink(link: PCLink) {
        links[link.playerUuid] = link
    }
}
