package com.selvomex.cobblemon_smartphone.skin

import com.selvomex.cobblemon_smartphone.TestGame
import com.selvomex.cobblemon_smartphone.network.packet.SaveSkinPacket
import com.selvomex.cobblemon_smartphone.network.packet.SaveThemePacket
import com.selvomex.cobblemon_smartphone.network.packet.SyncSmartphoneSkinsPacket
import com.selvomex.cobblemon_smartphone.registry.CobblemonSmartphoneItems
import com.selvomex.cobblemon_smartphone.theme.SmartphoneThemeHelper
import com.selvomex.cobblemon_smartphone.theme.getTheme
import com.selvomex.cobblemon_smartphone.util.PreferencesSaver
import com.selvomex.cobblemon_smartphone.util.SmartphoneHelper
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.ItemStack
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import standin.Host
import standin.Network

/** Themes and skins as players pick them, and the data packs' skins as the server hands them out. */
class ThemesAndSkinsTest {
    companion object {
        @JvmStatic
        @BeforeAll
        fun boot() {
            TestGame.start().inventory.add(ItemStack(CobblemonSmartphoneItems.RED_SMARTPHONE))
            Host.tick()
        }
    }

    private fun prefs(player: Player) = (player as PreferencesSaver).`cobblemonsmartphone$getSavedPreferences`()

    private fun serverPhone() = SmartphoneHelper.getSmartphone(Host.localPlayer())!!

    @Test
    fun `a theme picked is kept on the phone and in the preferences across a relog`() {
        SaveThemePacket("cobblemon_smartphone:ocean").sendToServer()
        Host.tick(2)
        Host.leave(Host.localPlayer())
        SmartphoneThemeHelper.clientPreferredTheme = null
        val back = Host.join("Alice")
        Host.tick()

        assertEquals("cobblemon_smartphone:ocean", SmartphoneHelper.getSmartphone(back)!!.getTheme())
        assertEquals("cobblemon_smartphone:ocean", prefs(back).getString("theme"))
        assertEquals("cobblemon_smartphone:ocean", prefs(Host.client().player!!).getString("theme"), "the client is told at login")
        assertEquals("Ocean", SmartphoneThemeHelper.resolveCurrentTheme(null).name.string, "loaded from the resource packs")
    }

    @Test
    fun `a locked skin is refused until the phone has unlocked it`() {
        SaveSkinPacket("testpack:gold").sendToServer()
        Host.tick()
        assertNull(serverPhone().getSkinId())

        serverPhone().unlockSkin("testpack:gold")
        SaveSkinPacket("testpack:gold").sendToServer()
        Host.tick()
        assertEquals("testpack:gold", serverPhone().getSkinId())
    }

    @Test
    fun `data pack skins load at start and on reload and reach every client`() {
        val bob = Host.join("Bob", false)
        val gold = Network.received(bob).filterIsInstance<SyncSmartphoneSkinsPacket>().single().skins.single()
        assertEquals(listOf("testpack:gold", "Gold", "red"), listOf(gold.id, gold.name.string) + gold.allowedColors)
        assertTrue(gold.locked)

        Host.server().setPermission("Alice", 2)
        Host.command(Host.localPlayer(), "/reload")
        assertEquals(2, Network.received(bob).filterIsInstance<SyncSmartphoneSkinsPacket>().size)
        Host.leave(bob)
    }
}
