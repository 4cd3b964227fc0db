/*
 * Checks that the data packs' screens and apps reach the client, and that
 * SyncDatapackScreenDataPacket cuts oversized data. The first test reads DatapackScreenClientState
 * and the action registry after login, then drops an extra screen file next to hub.json and runs
 * /reload. The second test encodes one oversized packet into a buffer and decodes it again.
 */
package com.selvomex.cobblemon_smartphone.ui.datapack

import com.selvomex.cobblemon_smartphone.TestGame
import com.selvomex.cobblemon_smartphone.network.packet.SyncDatapackActionsPacket
import com.selvomex.cobblemon_smartphone.network.packet.SyncDatapackScreenDataPacket
import io.netty.buffer.Unpooled
import net.minecraft.core.RegistryAccess
import net.minecraft.network.RegistryFriendlyByteBuf
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import com.selvomex.cobblemon_smartphone.api.DatapackAction
import com.selvomex.cobblemon_smartphone.api.SmartphoneActionRegistry
import standin.Host
import java.nio.file.Files
import java.nio.file.Path

class DatapackSyncTest {
    companion object {
        @JvmStatic
        @BeforeAll
        fun boot() {
            TestGame.start()
        }
    }

    private fun clientScreenIds() = DatapackScreenClientState.getAllScreens().map { it.id }.sorted()

    @Test
    fun `the data packs' screens and apps reach the client at login, and a reload sends what changed`() {
        val alice = Host.localPlayer()
        // The test pack also ships a screen file that fails to load; it is skipped, so hub is the
        // only screen left.
        assertEquals(listOf("testpack:hub"), clientScreenIds(), "the broken file is skipped")
        // Lookup ignores case and surrounding spaces: " TestPack:HUB" finds testpack:hub.
        val hub = DatapackScreenClientState.getScreen(" TestPack:HUB")!!
        assertEquals("Trainer hub" to "sheet", hub.title to hub.modal?.closeStateKey)
        val apps = SmartphoneActionRegistry.getAllActions().filterIsInstance<DatapackAction>().sortedBy { it.id }
        assertEquals(listOf("testpack:hub", "testpack:quick_heal"), apps.map { it.id })
        assertEquals("testpack:textures/hub.png", apps[0].texture.toString())

        // The folder holding hub.json on the test classpath; a file named extra.json there loads
        // as testpack:extra.
        val dir = Path.of(javaClass.classLoader.getResource("data/testpack/smartphone_screens/hub.json")!!.toURI()).parent
        val extra = dir.resolve("extra.json")
        Files.writeString(extra, """{ "title": "Extra" }""")
        try {
            // /reload needs permission level 2.
            Host.server().setPermission(alice.gameProfile.name, 2)
            Host.command(alice, "/reload")
            Host.tick()
            assertEquals(listOf("testpack:extra", "testpack:hub"), clientScreenIds())
        } finally {
            // The file is deleted even when an assertion fails, so later runs never load it.
            Files.delete(extra)
        }
    }

    @Test
    fun `screen data decodes whole, counts past the limits cut on both sides`() {
        // 300 placeholders and 70 lists; list0 has 130 rows, each with 70 columns of up to 690
        // characters.
        val placeholders = (0 until 300).associate { "k$it" to "v$it" }
        val row = (0 until 70).associate { "c$it" to "x".repeat(it * 10) }
        val lists = (0 until 70).associate { "list$it" to List(if (it == 0) 130 else 1) { row } }
        val buf = RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.EMPTY)
        SyncDatapackScreenDataPacket("testpack:hub", placeholders, lists).encode(buf)
        val decoded = SyncDatapackScreenDataPacket.decode(buf)

        // The decoder consumed every byte the encoder wrote.
        assertFalse(buf.isReadable)
        // Only the first 256 placeholders are kept, in insertion order.
        assertEquals(placeholders.entries.take(256).associate { it.toPair() }, decoded.placeholders)
        assertEquals(64, decoded.lists.size)
        // list0 keeps 128 of its 130 rows; each kept row keeps 64 of its 70 columns, with values
        // cut to 512 characters.
        assertEquals(128, decoded.lists.getValue("list0").size)
        assertEquals(row.entries.take(64).associate { it.key to it.value.take(512) }, decoded.lists.getValue("list0")[127])
    }
}
