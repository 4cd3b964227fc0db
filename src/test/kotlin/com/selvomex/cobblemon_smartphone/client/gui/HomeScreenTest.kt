/*
 * Exercises the home screen and app launches with a red phone put into the server player's
 * inventory once for the class. Before every test the screen is closed and the saved app order and
 * hidden list are emptied. Each test then sets only what it checks. Tests find app icons by
 * texture path in the last frame's draws and open apps with the open key or
 * PhoneScreenDriver.openApp. They check the result on client screens, server menus, the Pokémon
 * party, the last chat line the player got, or the decorations drawn over the phone's slot. One
 * test applies the order rules directly to a list.
 */
package com.selvomex.cobblemon_smartphone.client.gui

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.api.types.ElementalType
import com.cobblemon.mod.common.client.gui.PCScreen
import com.cobblemon.mod.common.client.gui.PokedexScreen
import com.cobblemon.mod.common.pokemon.Species
import com.cobblemon.mod.common.util.party
import com.selvomex.cobblemon_smartphone.TestGame
import com.selvomex.cobblemon_smartphone.actions.BuiltInActions
import com.selvomex.cobblemon_smartphone.actions.CalculatorAction
import com.selvomex.cobblemon_smartphone.actions.HealAction
import com.selvomex.cobblemon_smartphone.api.QuickActionBindings
import com.selvomex.cobblemon_smartphone.api.SmartphoneAction
import com.selvomex.cobblemon_smartphone.api.SmartphoneActionOrder
import com.selvomex.cobblemon_smartphone.api.SmartphoneHiddenActions
import com.selvomex.cobblemon_smartphone.client.keybind.SmartphoneKeybinds
import com.selvomex.cobblemon_smartphone.registry.CobblemonSmartphoneItems
import com.selvomex.cobblemon_smartphone.compat.ae2.AE2Access
import com.selvomex.cobblemon_smartphone.compat.ae2.AE2AccessHolder
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.core.component.DataComponents
import net.minecraft.nbt.CompoundTag
import net.minecraft.world.item.component.CustomData
import net.neoforged.fml.ModList
import net.minecraft.network.chat.Component
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.inventory.ChestMenu
import net.minecraft.world.inventory.CraftingMenu
import net.minecraft.world.item.ItemStack
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import standin.Chat
import standin.Host
import standin.Menus

class HomeScreenTest {
    companion object {
        /**
         * Set in `boot` before any test runs; the tests read this server player's party, open
         * menus and chat.
         */
        lateinit var player: ServerPlayer

        @JvmStatic
        @BeforeAll
        fun boot() {
            player = TestGame.start()
            // The phone has to be in the inventory for the open key, quick-action keys and the
            // slot badge test.
            player.inventory.add(ItemStack(CobblemonSmartphoneItems.RED_SMARTPHONE))
            Host.tick()
        }
    }

    private val mc = Host.client()
    private val ui = PhoneScreenDriver()

    @BeforeEach
    fun closePhone() {
        mc.setScreen(null)
        // Order and hidden lists persist between tests, so both are emptied before each one.
        SmartphoneActionOrder.setOrder(emptyList())
        SmartphoneHiddenActions.setHidden(emptyList())
        Host.tick()
    }

    private fun openWithKey(): SmartphoneScreen {
        SmartphoneKeybinds.OPEN_SMARTPHONE.click()
        Host.tick()
        // The cast fails the test if the key opened anything other than the home screen.
        return mc.screen as SmartphoneScreen
    }

    /** Where the last frame drew [texture]. */
    private fun drawn(texture: String): GuiGraphics.Draw? =
        mc.lastFrame().draws.firstOrNull { it.kind == GuiGraphics.Kind.TEXTURE && it.text == texture }

    /** The texture an app's icon is drawn with: its built-in glyph, or its own texture. */
    private fun icon(action: SmartphoneAction): String =
        action.texture.toString().replace("buttons/", "buttons/glyphs/").takeIf { drawn(it) != null } ?: action.texture.toString()

    @Test
    fun `the phone opens with its key in the saved order, pages, opens Settings and comes back`() {
        // Calculator and Heal are listed so they lead the grid, and PC is hidden so it must be
        // absent.
        SmartphoneActionOrder.setOrder(listOf("cobblemon_smartphone:calculator", "cobblemon_smartphone:heal"))
        SmartphoneHiddenActions.setHidden(listOf("cobblemon_smartphone:pc"))
        val home = openWithKey()
        val shown = home.visibleActions()
        assertEquals(listOf(CalculatorAction, HealAction), shown.take(2))
        assertTrue(BuiltInActions.PC !in shown)
        val icons = shown.map(::icon)
        // Icon draws kept in draw order must equal the first PER_PAGE visible icons: the grid
        // draws in the saved order and shows one page at a time.
        val drawnOrder = mc.lastFrame().draws.filter { it.text in icons }.map { it.text }
        assertEquals(icons.take(SmartphoneScreen.PER_PAGE), drawnOrder)

        val next = drawn("cobblemon_smartphone:textures/gui/elements/next_button.png")!!
        home.mouseClicked(next.x + 1.0, next.y + 1.0, 0)
        Host.tick()
        // After one page forward, the first icon drawn is the app at index PER_PAGE, the first one
        // past page one.
        assertEquals(icon(shown[SmartphoneScreen.PER_PAGE]), mc.lastFrame().draws.first { it.text in shown.map(::icon) }.text)

        val settings = drawn("cobblemon_smartphone:textures/gui/elements/settings_button.png")!!
        home.mouseClicked(settings.x + 1.0, settings.y + 1.0, 0)
        Host.tick()
        assertTrue(mc.screen is SmartphoneSettingsScreen)
        // The Back label of the Settings screen is clicked one pixel inside its drawn position.
        val back = mc.lastFrame().draws.last { it.kind == GuiGraphics.Kind.TEXT && it.text == "Back" }
        mc.screen.mouseClicked(back.x + 1.0, back.y + 1.0, 0)
        Host.tick()
        assertTrue(mc.screen is SmartphoneScreen)
    }

    @Test
    fun `Heal heals the party once and refuses a second tap inside its cooldown`() {
        // The species is registered so a Pokémon can be created from it and put in the player's
        // party.
        val bulbasaur = Species("Bulbasaur", 1, ElementalType("grass")).also { PokemonSpecies.register(it) }
        val pokemon = bulbasaur.create(10).also { player.party().add(it) }
        // Health is dropped to 1 so a heal shows as a change up to maxHealth.
        pokemon.currentHealth = 1
        ui.openApp(HealAction)
        assertEquals(pokemon.maxHealth, pokemon.currentHealth)
        pokemon.currentHealth = 1
        ui.openApp(HealAction)
        // The second tap comes within the cooldown, so health stays at 1.
        assertEquals(1, pokemon.currentHealth)
        // Any whole number of seconds from 1 to 60 is accepted, since how much of the cooldown is
        // left depends on the time the test took.
        assertTrue((1..60).any { Component.translatable("message.cobblemon_smartphone.heal.cooldown", it).string == Chat.texts(player.uuid).last() }, "whole seconds of the 60 left")
    }

    @Test
    fun `PC, Pokédex, ender chest and crafting open on the server for the player`() {
        // PC and Pokédex are checked as client screens; the ender chest and crafting apps are
        // checked as menus opened for the server player.
        for ((app, screen) in listOf(BuiltInActions.PC to PCScreen::class, BuiltInActions.POKEDEX to PokedexScreen::class)) {
            ui.openApp(app)
            assertTrue(screen.isInstance(mc.screen), "$screen opened")
            mc.setScreen(null)
        }
        ui.openApp(BuiltInActions.CLOUD)
        assertTrue(Menus.last(player)!!.menu is ChestMenu)
        ui.openApp(BuiltInActions.CRAFTING)
        assertTrue(Menus.last(player)!!.menu is CraftingMenu)
    }

    @Test
    fun `a quick-action key runs its bound app without the phone open, an unbound slot says so`() {
        QuickActionBindings.setBindings(mapOf(1 to "cobblemon_smartphone:calculator"))
        SmartphoneKeybinds.QUICK_ACTION_SLOTS[1].click()
        Host.tick()
        assertTrue(mc.screen is CalculatorScreen)
        mc.setScreen(null)
        // Slot index 4 is unbound, and the message names it as 5, so slots are shown to the player
        // counting from one.
        SmartphoneKeybinds.QUICK_ACTION_SLOTS[4].click()
        Host.tick()
        assertEquals(Component.translatable("message.cobblemon_smartphone.quick_action.unbound", 5).string, Chat.texts(player.uuid).last())
    }

    @Test
    fun `the order puts listed apps first in its order and the rest after in theirs, hidden apps leave the grid`() {
        val apps = listOf(HealAction, BuiltInActions.PC, BuiltInActions.POKEDEX, CalculatorAction)
        // Worked example: the unknown id is skipped, calculator and pc come first in listed order,
        // then heal and pokedex in their input order.
        SmartphoneActionOrder.setOrder(listOf("cobblemon_smartphone:calculator", "unknown:app", "cobblemon_smartphone:pc"))
        assertEquals(listOf(CalculatorAction, BuiltInActions.PC, HealAction, BuiltInActions.POKEDEX), SmartphoneActionOrder.apply(apps))
        SmartphoneActionOrder.setOrder(emptyList())
        // An empty order returns the apps in their input order.
        assertEquals(apps, SmartphoneActionOrder.apply(apps))
        // The heal id is given twice but kept once, as the set check below shows.
        SmartphoneHiddenActions.setHidden(listOf("cobblemon_smartphone:heal", "cobblemon_smartphone:heal"))
        val home = openWithKey()
        assertTrue(HealAction !in home.visibleActions())
        assertEquals(setOf("cobblemon_smartphone:heal"), SmartphoneHiddenActions.currentHidden())
    }

    @Test
    fun `with AE2 loaded and its access handed in, the terminal apps show and open through it`() {
        // Before "ae2" is in the mod list, the terminal app is not on the grid.
        assertTrue(BuiltInActions.AE2_TERMINAL !in openWithKey().visibleActions())
        val opened = mutableListOf<String>()
        ModList.get().add("ae2")
        AE2AccessHolder.instance = object : AE2Access {
            var bound = false
            override fun openTerminal(player: ServerPlayer, stack: ItemStack) { opened += "terminal" }
            override fun openCraftingTerminal(player: ServerPlayer, stack: ItemStack) { opened += "crafting" }
            // Returns false on the first call and true on every later one, so the first tap gives
            // the not-linked message and the second opens the terminal.
            override fun isBound(stack: ItemStack) = bound.also { bound = true }
            // Always reachable, so only the bound state decides what each tap does.
            override fun isReachable(player: ServerPlayer, stack: ItemStack) = true
        }
        ui.openApp(BuiltInActions.AE2_TERMINAL)
        assertEquals(Component.translatable("message.cobblemon_smartphone.ae2.not_linked").string, Chat.texts(player.uuid).last())
        ui.openApp(BuiltInActions.AE2_TERMINAL)
        openWithKey()
        BuiltInActions.AE2_CRAFTING_TERMINAL.onClick() // its icon is the terminal's, drawn after it
        // Two ticks let the request reach the server before the recorded calls are checked.
        Host.tick(2)
        // Exactly one terminal open, from the second tap, then one crafting open.
        assertEquals(listOf("terminal", "crafting"), opened)
    }

    @Test
    fun `the phone's slot shows a badge while an app has something new`() {
        val phone = Host.client().player.inventory.items.first { it.item == CobblemonSmartphoneItems.RED_SMARTPHONE }
        // Renders the slot decorations of the client's phone stack into a new GuiGraphics and
        // counts FILL draws, which is how the badge is detected.
        fun badgeFills() = GuiGraphics(mc).also { it.renderItemDecorations(mc.font, phone, 0, 0) }.draws.count { it.kind == GuiGraphics.Kind.FILL }
        assertEquals(0, badgeFills())
        player.inventory.add(ItemStack(CobblemonSmartphoneItems.SD_CARD).apply {
            set(DataComponents.CUSTOM_DATA, CustomData.of(CompoundTag().apply { putString("sd_card_upgrade", "upgrade_new_app") }))
        })
        Host.tick()
        assertTrue(badgeFills() > 0)
    }
}
