/*
 * Drives a booted game through Rotom phone scenarios and checks the results on both sides: the
 * scan phase the client reports, the Pokédex knowledge the server records, the active dialogue,
 * chat lines and the phone's stored energy. Each test puts a Rotom phone in the local player's
 * main hand and spawns a wild Pokémon three blocks ahead with RotomWorld. It then advances time
 * with Host.tick so server and client trade packets. All tests share one game started in boot, so
 * clear runs after each test to discard entities, empty the inventory, wipe the Pokédex and
 * restore the Rotom config the tests change.
 */
package com.selvomex.cobblemon_smartphone.rotom

import com.cobblemon.mod.common.Cobblemon
import com.cobblemon.mod.common.api.pokedex.PokedexEntryProgress
import com.selvomex.cobblemon_smartphone.CobblemonSmartphone
import com.selvomex.cobblemon_smartphone.TestGame
import com.selvomex.cobblemon_smartphone.client.RotomDialogueClientState
import com.selvomex.cobblemon_smartphone.client.RotomScannerClientState
import com.selvomex.cobblemon_smartphone.client.keybind.SmartphoneKeybinds
import com.selvomex.cobblemon_smartphone.energy.getEnergy
import com.selvomex.cobblemon_smartphone.energy.receiveEnergy
import com.selvomex.cobblemon_smartphone.server.RotomAutoScannerManager
import com.selvomex.cobblemon_smartphone.server.RotomServerManager
import net.minecraft.client.Minecraft
import net.minecraft.network.chat.Component
import net.minecraft.world.InteractionHand
import net.minecraft.world.item.ItemStack
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import standin.Chat
import standin.Host

/**
 * Tests run in sequence on the same player and world, so each one relies on clear having reset
 * what the previous test left behind.
 */
class RotomScannerTest {
    companion object {
        @JvmStatic
        @BeforeAll
        fun boot() {
            // Must run before anything touches Host or the client; every test in the class uses
            // the single game this starts.
            TestGame.start()
            // Reading ROTOM forces RotomWorld's initialiser to run, which registers the three
            // species before any test spawns or gives one.
            RotomWorld.ROTOM
        }

        /** Approach, scan and a tick or two of packets. */
        const val SCAN_TICKS = 38 + 50 + 3
    }

    /**
     * A getter rather than a stored value, so each use asks Host for the current local player.
     */
    private val player get() = Host.localPlayer()
    /**
     * Null when the client tracks no scan for the player, which the tests read as the Rotom being
     * home; otherwise it is a phase id to compare against ScanPhase ids.
     */
    private fun phase() = RotomScannerClientState.getScanFor(player.uuid)?.phase
    /**
     * The highest knowledge the server's Pokédex holds for the species, e.g. UNREGISTERED before
     * any scan and SEEN after one.
     */
    private fun dexKnows(species: com.cobblemon.mod.common.pokemon.Species) =
        Cobblemon.playerDataManager.getPokedexData(player).getHighestKnowledgeForSpecies(species.resourceIdentifier)

    @AfterEach
    fun clear() {
        // Discards all entities in the player's level, including the Pokémon a test spawned, so
        // the next test starts with nothing nearby to scan.
        player.serverLevel().getAllEntities().forEach { it.discard() }
        // Emptying every main-inventory slot takes the Rotom phone away; each test gives itself a
        // fresh one.
        player.inventory.items.replaceAll { ItemStack.EMPTY }
        // Forty ticks pass after the removals so their effects run through server and client
        // before the Pokédex is wiped.
        Host.tick(40)
        // With the records cleared, every species reads as UNREGISTERED again, so a later test can
        // scan Pikachu or Eevee anew.
        Cobblemon.playerDataManager.getPokedexData(player).speciesRecords.clear()
        // Restores the values the tests assume: auto-scanner on, free scans and infinite energy.
        CobblemonSmartphone.config.rotom.apply { enableAutoScanner = true; scanEnergyCost = 0; infiniteEnergy = true }
    }

    /**
     * Two ticks after the spawn the Rotom has already set off; SCAN_TICKS (91) later the species
     * is SEEN and a full dialogue, not brief mode, is showing.
     */
    @Test
    fun `near an unregistered Pokemon the Rotom scans it, registers it and tells its curiosity until dismissed`() {
        RotomWorld.giveRotomPhone(player)
        RotomWorld.spawn(player, RotomWorld.PIKACHU.create(12))
        Host.tick(2)
        assertEquals(RotomAutoScannerManager.ScanPhase.APPROACHING.id, phase())

        Host.tick(SCAN_TICKS)
        assertEquals(PokedexEntryProgress.SEEN, dexKnows(RotomWorld.PIKACHU))
        val dialogue = RotomDialogueClientState.getActiveDialogue(player.uuid)!!
        assertEquals("Pikachu", dialogue.curiosityTitle)
        // Only checks that the curiosity text mentions cheeks, not its exact wording.
        assertTrue("cheeks" in dialogue.curiosityText)
        assertFalse(dialogue.isBriefMode)
        // Past the Rotom's return time; the dialogue retracts by itself 30 s (wall clock) on, which the ticks stop at.
        repeat(60) { if (!dialogue.isDismissing) Host.tick() }
        assertTrue(RotomAutoScannerManager.isPlayerInDialogueOrScanning(player.uuid), "the Rotom waits for the dialogue")

        // The dismiss key ends the dialogue, which frees the Rotom to go home; two ticks later the
        // manager no longer counts the player and no scan is tracked.
        SmartphoneKeybinds.DISMISS_DIALOGUE.click()
        Host.tick(2)
        assertFalse(RotomAutoScannerManager.isPlayerInDialogueOrScanning(player.uuid))
        assertNull(phase(), "the Rotom is back")
    }

    /**
     * With the auto-scanner off, 20 ticks near the Eevee leave it unregistered; using the phone
     * while facing it locks it as a prioritised target, and SCAN_TICKS then register it.
     */
    @Test
    fun `a Pokemon aimed at with the Rotom phone is locked and scanned even with the auto-scanner off`() {
        CobblemonSmartphone.config.rotom.enableAutoScanner = false
        RotomWorld.giveRotomPhone(player)
        RotomWorld.spawn(player, RotomWorld.EEVEE.create(8))
        Host.tick(20)
        assertEquals(PokedexEntryProgress.UNREGISTERED, dexKnows(RotomWorld.EEVEE))

        val mc = Minecraft.getInstance()
        // Yaw 0 with pitch 0 faces level along +Z, straight at the Eevee that spawn placed 3
        // blocks that way.
        mc.player.yRot = 0f
        mc.player.xRot = 0f
        val phone = mc.player.getItemInHand(InteractionHand.MAIN_HAND)
        // Calls the item's use on the client objects directly rather than through a key press.
        phone.item.use(mc.level, mc.player, InteractionHand.MAIN_HAND)
        Host.tick(2)
        // The last chat line must be the translated target-locked message with the species name
        // filled in.
        assertEquals(Component.translatable("message.cobblemon_smartphone.rotom_scan.target_locked", RotomWorld.EEVEE.name).string, Chat.texts(player.uuid).last())
        assertTrue(RotomScannerClientState.getScanFor(player.uuid)!!.isPrioritized)

        Host.tick(SCAN_TICKS)
        assertEquals(PokedexEntryProgress.SEEN, dexKnows(RotomWorld.EEVEE))
    }

    /**
     * Cost 40 with 100 stored: the first scan runs under infinite energy and leaves 100; the
     * second is charged and leaves 100 - 40 = 60.
     */
    @Test
    fun `the scanner charges only phones without infinite energy`() {
        val rotom = CobblemonSmartphone.config.rotom
        rotom.scanEnergyCost = 40
        rotom.infiniteEnergy = false
        val phone = RotomWorld.giveRotomPhone(player)
        // Charges the phone to 100 before anything is spent.
        receiveEnergy(phone, 100, false)
        RotomWorld.spawn(player, RotomWorld.PIKACHU.create(12))

        // Infinite energy is switched on only after charging and spawning, so the first scan must
        // skip the charge.
        rotom.infiniteEnergy = true
        Host.tick(2 + SCAN_TICKS)
        assertEquals(PokedexEntryProgress.SEEN, dexKnows(RotomWorld.PIKACHU))
        // Switched back off before reading energy and before the second scan, which must then be
        // charged.
        rotom.infiniteEnergy = false
        assertEquals(100, phone.getEnergy(), "nothing charged while energy is infinite")

        SmartphoneKeybinds.DISMISS_DIALOGUE.click()
        Host.tick(40) // the Rotom flies back
        // A species not yet registered gives the Rotom a new target, since Pikachu is now SEEN.
        RotomWorld.spawn(player, RotomWorld.EEVEE.create(8))
        Host.tick(2 + SCAN_TICKS)
        assertEquals(PokedexEntryProgress.SEEN, dexKnows(RotomWorld.EEVEE))
        // 100 minus one 40-energy charge.
        assertEquals(60, phone.getEnergy())
    }

    /**
     * 40 stored against a cost of 40: the scan spends it all, leaving 0, less than another scan
     * needs; after dismissal the Rotom must still fly home and no scan stays tracked.
     */
    @Test
    fun `a scan that leaves the phone short of the next scan's energy still brings the Rotom home`() {
        val rotom = CobblemonSmartphone.config.rotom
        rotom.scanEnergyCost = 40
        rotom.infiniteEnergy = false
        val phone = RotomWorld.giveRotomPhone(player)
        receiveEnergy(phone, 40, false)
        RotomWorld.spawn(player, RotomWorld.PIKACHU.create(12))
        Host.tick(2 + SCAN_TICKS)
        assertEquals(0, phone.getEnergy())

        SmartphoneKeybinds.DISMISS_DIALOGUE.click()
        // The same 40 ticks the charging test allows for the flight back.
        Host.tick(40)
        assertNull(phase(), "the Rotom is back")
    }

    /**
     * Opening the phone in photo mode while the Rotom is still APPROACHING switches it to
     * RETURNING within two ticks.
     */
    @Test
    fun `photo mode sends an approaching Rotom home`() {
        RotomWorld.giveRotomPhone(player)
        RotomWorld.spawn(player, RotomWorld.PIKACHU.create(12))
        // Five ticks is still inside the approach, as the assert below checks.
        Host.tick(5)
        assertEquals(RotomAutoScannerManager.ScanPhase.APPROACHING.id, phase())

        RotomServerManager.onPlayerSetOpen(player, isOpen = true, isPhotoMode = true)
        Host.tick(2)
        assertEquals(RotomAutoScannerManager.ScanPhase.RETURNING.id, phase())
        // Closes the phone again; clear does not reset the open state, so it would otherwise carry
        // into the next test.
        RotomServerManager.onPlayerSetOpen(player, isOpen = false)
    }
}
