/*
 * Checks that the test data pack's one skin reaches a joining client in a
 * SyncSmartphoneSkinsPacket and is sent again after a reload: Bob joins and his single packet is
 * read, then Alice gets permission level 2, the local player runs /reload, and Bob now holds two
 * sync packets.
 */
package com.selvomex.cobblemon_smartphone.skin

import com.selvomex.cobblemon_smartphone.TestGame
import com.selvomex.cobblemon_smartphone.network.packet.SyncSmartphoneSkinsPacket
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import standin.Host
import standin.Network

/** The data packs' skins as the server hands them out. */
class ThemesAndSkinsTest {
    companion object {
        @JvmStatic
        @BeforeAll
        fun boot() {
            TestGame.start()
        }
    }

    @Test
    fun `data pack skins load at start and on reload and reach every client`() {
        val bob = Host.join("Bob", false)
        val gold = Network.received(bob).filterIsInstance<SyncSmartphoneSkinsPacket>().single().skins.single()
        // Id, display name and the single allowed colour, red, compared as one list.
        assertEquals(listOf("testpack:gold", "Gold", "red"), listOf(gold.id, gold.name.string) + gold.allowedColors)
        assertTrue(gold.locked)

        Host.server().setPermission("Alice", 2)
        Host.command(Host.localPlayer(), "/reload")
        assertEquals(2, Network.received(bob).filterIsInstance<SyncSmartphoneSkinsPacket>().size)
        Host.leave(bob)
    }
}
