/*
 * Checks that the per-player storages keep a player's phone preferences across leaving, rejoining
 * and respawning, clean up notes as they are written, and still read older or damaged saved
 * values. The helper prefs reaches the player's raw saved-preferences store through
 * PreferencesSaver, so a test can plant values in the shape of older saves.
 */
package com.selvomex.cobblemon_smartphone.util

import com.selvomex.cobblemon_smartphone.TestGame
import com.selvomex.cobblemon_smartphone.calendar.CalendarEvent
import com.selvomex.cobblemon_smartphone.calendar.CalendarPersonalStorage
import com.selvomex.cobblemon_smartphone.calendar.PersonalCalendarData
import com.selvomex.cobblemon_smartphone.rotom.RotomRadarConfig
import com.selvomex.cobblemon_smartphone.rotom.RotomRadarStorage
import com.selvomex.cobblemon_smartphone.social.SocialNotificationPrefs
import net.minecraft.server.level.ServerPlayer
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import standin.Host

class PreferencesTest {
    companion object {
        @JvmStatic
        @BeforeAll
        fun boot() {
            TestGame.start()
        }
    }

    /**
     * Fails with a ClassCastException if the player does not implement PreferencesSaver.
     */
    private fun prefs(player: ServerPlayer) = (player as PreferencesSaver).`cobblemonsmartphone$getSavedPreferences`()

    @Test
    fun `a player's phone preferences survive leaving, joining again and a respawn`() {
        val alice = Host.localPlayer()
        ActionOrderStorage.write(alice, listOf("notes", "calendar"))
        HiddenActionsStorage.write(alice, listOf("heal"))
        QuickActionBindingsStorage.write(alice, mapOf(1 to "notes"))
        NotesStorage.write(alice, listOf(SmartphoneNote("n1", "Shopping", "Poke Balls")))
        CalendarPersonalStorage.write(alice, PersonalCalendarData(events = listOf(CalendarEvent("e1", "Gym battle")), use24Hour = false))
        RotomRadarStorage.write(alice, RotomRadarConfig(shinyAlert = false))

        // Joining again as "Alice" and then respawning yield two player objects, and each must
        // read back everything written above.
        Host.leave(alice)
        val back = Host.join("Alice")
        val respawned = Host.respawn(back)

        for (player in listOf(back, respawned)) {
            assertEquals(listOf("notes", "calendar"), ActionOrderStorage.read(player))
            assertEquals(listOf("heal"), HiddenActionsStorage.read(player))
            assertEquals(mapOf(1 to "notes"), QuickActionBindingsStorage.read(player))
            assertEquals(listOf("n1" to "Shopping"), NotesStorage.read(player).map { it.id to it.title })
            val calendar = CalendarPersonalStorage.read(player)
            assertEquals(listOf("e1" to "Gym battle"), calendar.events.map { it.id to it.title })
            assertFalse(calendar.use24Hour)
            assertFalse(RotomRadarStorage.read(player).shinyAlert)
        }
    }

    @Test
    fun `stored notes drop blank ones, renew repeated ids and keep the 50 pinned or newest`() {
        val player = Host.localPlayer()
        // Sixty notes with updatedAt 1 to 60, a pinned copy of id n1 with updatedAt 0, and a note
        // whose title is blank.
        val notes = (1..60).map { SmartphoneNote("n$it", "Note $it", "", updatedAt = it.toLong()) } +
            SmartphoneNote("n1", "Copy", "", pinned = true, updatedAt = 0) + SmartphoneNote("blank", " ", "")
        NotesStorage.write(player, notes)

        val read = NotesStorage.read(player)
        assertEquals(50, read.size)
        // The pinned copy sorts first even though it is the oldest, and it gets a new id because
        // n1 is already taken.
        assertEquals("Copy", read.first().title)
        assertNotEquals("n1", read.first().id)
        // The other 49 slots go to the newest notes, n60 down to n12, so n1 to n11 are dropped.
        assertEquals((60 downTo 12).map { "n$it" }, read.drop(1).map { it.id })
    }

    @Test
    fun `older or damaged stored values read back without losing the rest`() {
        val player = Host.localPlayer()
        // Each entry reads as slot:action. "x:map" has a slot that is not a number and "3" has no
        // action, so both are dropped; "pc:grid" keeps its colon because only the first colon
        // splits.
        prefs(player).putString("quick_actions", "1:camera;x:map;3;4:pc:grid")
        assertEquals(mapOf(1 to "camera", 4 to "pc:grid"), QuickActionBindingsStorage.read(player))

        prefs(player).putBoolean("social_muted", true)
        // A bare boolean social_muted, as older saves stored it, still reads as muted.
        assertTrue(SocialMuteStorage.read(player), "a save from before the notification settings")
        SocialMuteStorage.writePrefs(player, SocialNotificationPrefs(doNotDisturb = true, dms = false))
        // Unmuting turns doNotDisturb back off and keeps dms off, so the result equals the
        // defaults with only dms changed.
        SocialMuteStorage.write(player, false)
        assertEquals(SocialNotificationPrefs(dms = false), SocialMuteStorage.readPrefs(player))
    }
}
