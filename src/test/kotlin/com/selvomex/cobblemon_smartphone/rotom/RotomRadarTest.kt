/*
 * Covers the Rotom radar: saving its settings from the client, getting them back after a relog,
 * the cap on targets, the add-target button in the Rotom app, and alerts for wild shinies and
 * target matches. Settings flow from RotomRadarClientState to the server's RotomRadarStorage on
 * the player and are then echoed back to the client. After each test, every entity is discarded
 * and the inventory emptied, so spawned Pokemon and phones don't carry over.
 */
package com.selvomex.cobblemon_smartphone.rotom

import com.cobblemon.mod.common.api.pokemon.stats.Stats
import com.cobblemon.mod.common.pokemon.Natures
import com.cobblemon.mod.common.pokemon.Pokemon
import com.selvomex.cobblemon_smartphone.TestGame
import com.selvomex.cobblemon_smartphone.client.RotomRadarClientState
import com.selvomex.cobblemon_smartphone.client.RotomTrackerClientState
import com.selvomex.cobblemon_smartphone.client.gui.PhoneScreenDriver
import com.selvomex.cobblemon_smartphone.client.gui.RotomAppScreen
import com.selvomex.cobblemon_smartphone.item.SmartphoneColor
import com.selvomex.cobblemon_smartphone.network.packet.SaveRotomRadarPacket
import com.selvomex.cobblemon_smartphone.rotom.RotomRadarConfig
import com.selvomex.cobblemon_smartphone.rotom.RotomRadarStorage
import com.selvomex.cobblemon_smartphone.rotom.RotomTarget
import net.minecraft.network.chat.Component
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.item.ItemStack
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import standin.Host
import standin.Chat

class RotomRadarTest {
    companion object {
        @JvmStatic
        @BeforeAll
        fun boot() {
            TestGame.start()
            RotomWorld.ROTOM
        }
    }

    private val player get() = Host.localPlayer()

    @AfterEach
    fun clear() {
        player.serverLevel().getAllEntities().forEach { it.discard() }
        player.inventory.items.replaceAll { ItemStack.EMPTY }
        Host.tick()
    }

    /**
     * Changes the client config, sends it, and ticks twice so the server can store it and echo it
     * back.
     */
    private fun save(config: RotomRadarConfig) {
        RotomRadarClientState.updateConfig(config)
        RotomRadarClientState.saveConfig()
        Host.tick(2)
    }

    @Test
    fun `radar settings are saved with their targets, echoed back and sent again after a relog`() {
        // Each field gets a value other than its default, so reading them back shows they were
        // really stored.
        save(RotomRadarConfig(shinyAlert = false, targets = mutableListOf(RotomTarget(species = "eevee", minIvPercent = 50)), language = "pt", scanDisplayMode = RotomRadarConfig.DISPLAY_BRIEF))
        assertEquals("pt", RotomRadarStorage.read(player).language)

        Host.leave(player)
        // Resets the client to defaults before rejoining, so any values seen afterwards must have
        // come from the server.
        RotomRadarClientState.updateConfig(RotomRadarConfig())
        Host.join("Alice")
        Host.tick()

        val back = RotomRadarClientState.config
        assertEquals(false, back.shinyAlert)
        assertEquals(listOf("eevee" to 50), back.targets.map { it.species to it.minIvPercent })
        assertEquals(RotomRadarConfig.DISPLAY_BRIEF, back.scanDisplayMode)
        assertEquals("pt", back.language)
    }

    @Test
    fun `Add target in the Rotom app puts the cursor in the species field`() {
        Host.client().setScreen(RotomAppScreen(SmartphoneColor.RED, RotomWorld.giveRotomPhone(player), RotomAppScreen.Tab.TARGETS))
        Host.tick()
        val phone = PhoneScreenDriver()
        phone.click(Component.translatable("cobblemon_smartphone.rotom.btn_add_target").string)
        "pikachu".forEach { phone.screen.charTyped(it, 0) }
        assertEquals("pikachu", phone.screen.stateStore.getInputText("rotom_species_input"))
    }

    @Test
    fun `more than a hundred targets save the first hundred and keep the settings after them`() {
        // 120 targets named s0 to s119; the store keeps the first 100 and still keeps the language
        // and HUD setting that follow them, and the client's echoed copy also holds 100.
        save(RotomRadarConfig(targets = MutableList(120) { RotomTarget(species = "s$it") }, language = "pt", hudTracker = false))
        val stored = RotomRadarStorage.read(player)
        assertEquals(100, stored.targets.size)
        assertEquals("pt", stored.language)
        assertEquals(false, stored.hudTracker)
        assertEquals(100, RotomRadarClientState.config.targets.size)
    }

    @Test
    fun `wild shinies and wild Pokemon matching a target raise an alert and the tracker, once a minute`() {
        // The first target wants an adamant Eevee, its species written in upper case; the second
        // wants a Pikachu with at least two perfect IVs.
        save(RotomRadarConfig(targets = mutableListOf(
            RotomTarget(species = "Eevee", nature = "adamant"),
            RotomTarget(species = "pikachu", minPerfectIvs = 2),
        )))
        RotomWorld.giveRotomPhone(player)
        // Sets the nature, then gives the first `perfect` permanent stats an IV of 31 and the rest
        // 10. An Eevee with none perfect has 60 of 186, shown as 32%. A Pikachu with two perfect
        // has 62 + 40 = 102 of 186, about 54.8%, shown as 54%.
        fun wild(pokemon: Pokemon, dz: Double, nature: String = "hardy", perfect: Int = 0) = RotomWorld.spawn(player, pokemon.apply {
            this.nature = Natures.getNature(ResourceLocation.parse("cobblemon:$nature"))!!
            Stats.PERMANENT.forEachIndexed { i, stat -> ivs[stat] = if (i < perfect) 31 else 10 }
        }, dz)
        // Only three of these must alert: the shiny Rotom at 30 blocks, the adamant Eevee and the
        // two-perfect Pikachu. The modest Eevee, the one-perfect Pikachu, the shiny Pikachu at 40
        // blocks and the shiny Rotom owned by the player must stay silent.
        wild(RotomWorld.ROTOM.create(5).apply { shiny = true }, 30.0)
        wild(RotomWorld.EEVEE.create(5), 5.0, nature = "adamant")
        wild(RotomWorld.EEVEE.create(5), 6.0, nature = "modest")
        val strong = wild(RotomWorld.PIKACHU.create(5), 7.0, perfect = 2)
        wild(RotomWorld.PIKACHU.create(5), 8.0, perfect = 1)
        wild(RotomWorld.PIKACHU.create(5).apply { shiny = true }, 40.0)
        wild(RotomWorld.ROTOM.create(5).apply { shiny = true; originalTrainer = player.uuid }, 9.0)
        val before = Chat.texts(player.uuid).size

        Host.tick(45)
        // Action-bar lines and chat from before the spawns are dropped, so only new alerts
        // beginning with "[Rotom]" are compared.
        val alerts = Chat.lines(player.uuid).drop(before).filter { !it.actionBar() && it.message().string.startsWith("[Rotom]") }
        assertEquals(listOf(
            "[Rotom] Shiny Rotom spotted 30 blocks away!",
            "[Rotom] Target Eevee (IV 32%, Adamant) spotted 5 blocks away!",
            "[Rotom] Target Pikachu (IV 54%, Hardy) spotted 7 blocks away!",
        ), alerts.map { it.message().string })
        // The tracker points at the two-perfect Pikachu.
        assertEquals(strong.id, RotomTrackerClientState.currentTracked!!.targetEntityId)
    }
}
