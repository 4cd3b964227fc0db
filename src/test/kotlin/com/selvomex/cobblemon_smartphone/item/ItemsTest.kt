package com.selvomex.cobblemon_smartphone.item

import com.cobblemon.mod.common.net.messages.client.storage.pc.OpenPCPacket as CobblemonOpenPCPacket
import com.selvomex.cobblemon_smartphone.TestGame
import com.selvomex.cobblemon_smartphone.actions.AppStoreAction
import com.selvomex.cobblemon_smartphone.client.gui.PhoneScreenDriver
import com.selvomex.cobblemon_smartphone.client.gui.SmartphoneScreen
import com.selvomex.cobblemon_smartphone.energy.consumeEnergy
import com.selvomex.cobblemon_smartphone.energy.getEnergy
import com.selvomex.cobblemon_smartphone.energy.getMaxEnergy
import com.selvomex.cobblemon_smartphone.energy.hasEnoughEnergy
import com.selvomex.cobblemon_smartphone.energy.isInfiniteEnergy
import com.selvomex.cobblemon_smartphone.energy.receiveEnergy
import com.selvomex.cobblemon_smartphone.network.packet.InstallUpgradePacket
import com.selvomex.cobblemon_smartphone.network.packet.OpenCraftingTablePacket
import com.selvomex.cobblemon_smartphone.network.packet.OpenPCPacket
import com.selvomex.cobblemon_smartphone.registry.CobblemonSmartphoneItems
import com.selvomex.cobblemon_smartphone.upgrade.SmartphoneUpgradeRegistry
import com.selvomex.cobblemon_smartphone.upgrade.addUpgrade
import com.selvomex.cobblemon_smartphone.upgrade.hasUpgrade
import com.selvomex.cobblemon_smartphone.util.SmartphoneHelper
import mezz.jei.api.constants.RecipeTypes
import net.minecraft.core.component.DataComponents
import net.minecraft.nbt.CompoundTag
import net.minecraft.network.chat.Component
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.inventory.CraftingMenu
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.DyeColor
import net.minecraft.world.item.DyeItem
import net.minecraft.world.item.component.CustomData
import net.neoforged.neoforge.capabilities.Capabilities
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import standin.Chat
import standin.Console
import standin.Host
import standin.JeiRuntime
import standin.Menus
import standin.Network
import java.nio.file.Files

class ItemsTest {
    companion object {
        lateinit var player: ServerPlayer

        @JvmStatic
        @BeforeAll
        fun boot() {
            // The lambda writes a config into the game directory before start. It gives the phone
            // a capacity of 1000 and a limit of 500 a charge, and makes the PC cost 400; the tests
            // below rely on these numbers.
            player = TestGame.start { dir ->
                Files.createDirectories(dir.resolve("config"))
                Files.writeString(
                    dir.resolve("config/cobblemon_smartphone.json"),
                    """{"energy": {"baseCapacity": 1000, "maxReceive": 500, "costs": {"cobblemon_smartphone:pc": 400}}}"""
                )
            }
        }

        /**
         * An SD card whose custom data names the upgrade it carries.
         */
        fun sdCard(upgrade: String) = ItemStack(CobblemonSmartphoneItems.SD_CARD).apply {
            set(DataComponents.CUSTOM_DATA, CustomData.of(CompoundTag().apply { putString("sd_card_upgrade", upgrade) }))
        }
    }

    /**
     * first throws if no smartphone is left in the inventory.
     */
    private fun phone(): ItemStack = player.inventory.items.first { it.item is SmartphoneItem }

    @BeforeEach
    fun emptyInventory() {
        // Clears every slot and closes any screen, so items and screens from earlier tests never
        // count.
        for (i in 0 until player.inventory.containerSize) player.inventory.setItem(i, ItemStack.EMPTY)
        Host.client().setScreen(null)
    }

    @Test
    fun `using a smartphone opens the home screen of its colour`() {
        player.inventory.add(ItemStack(CobblemonSmartphoneItems.BLUE_SMARTPHONE))
        Host.tick()
        Console.run("use")
        assertTrue(Host.client().screen is SmartphoneScreen)
        assertEquals(SmartphoneColor.BLUE, SmartphoneHelper.contextColor)
    }

    @Test
    fun `a phone dyed in the crafting app's grid changes colour and keeps its data`() {
        val red = ItemStack(CobblemonSmartphoneItems.RED_SMARTPHONE).also { it.addUpgrade("upgrade_test") }
        player.inventory.add(red)
        OpenCraftingTablePacket().sendToServer()
        Host.tick(2)
        val grid = Menus.last(player)!!.menu as CraftingMenu
        // Slot 0 holds the red phone, because the inventory was emptied before this test.
        grid.setGridItem(0, player.inventory.items[0])
        grid.setGridItem(4, ItemStack(DyeItem.byColor(DyeColor.RED)))
        // A dye of the phone's own colour leaves the result slot empty.
        assertTrue(grid.result.isEmpty, "a dye of the phone's own colour makes nothing")
        grid.setGridItem(4, ItemStack(DyeItem.byColor(DyeColor.CYAN)))
        val cyan = grid.takeResult()
        assertEquals(CobblemonSmartphoneItems.CYAN_SMARTPHONE, cyan.item)
        // The dyed phone keeps the upgrade added to the red one.
        assertTrue(cyan.hasUpgrade("upgrade_test"))
    }

    @Test
    fun `a phone charges through the energy capability, pays for a job, and is refused when empty`() {
        player.inventory.add(ItemStack(CobblemonSmartphoneItems.RED_SMARTPHONE))
        val storage = phone().getCapability(Capabilities.EnergyStorage.ITEM)!!
        // 700 is asked and 500 taken. The second call takes 500 more, reaching 1000, and the third
        // call takes nothing.
        assertEquals(500, storage.receiveEnergy(700, false), "at most the configured rate a call")
        storage.receiveEnergy(700, false)
        assertEquals(0, storage.receiveEnergy(700, false), "full")
        assertEquals(1000, storage.energyStored)

        // Each request costs 400, so 1000 goes to 600 and then 200. The third request finds 200 <
        // 400 and is refused.
        repeat(3) {
            OpenPCPacket().sendToServer()
            Host.tick(2)
        }
        assertEquals(200, phone().getEnergy())
        assertEquals(2, Network.received(player).count { it is CobblemonOpenPCPacket }, "the third request was refused")
        // The refusal message names the cost of 400.
        assertEquals(Component.translatable("message.cobblemon_smartphone.insufficient_energy", 400).string, Chat.texts(player.uuid).last())
    }

    @Test
    fun `the App Store installs an SD card's app once, and refuses a second install or a missing card`() {
        // The upgrade is registered first, so the SD cards below name a known app.
        SmartphoneUpgradeRegistry.register(SmartphoneUpgradeRegistry.Def("upgrade_test_app", null, null, Component.literal("Test app"), 0x3366CC))
        player.inventory.add(ItemStack(CobblemonSmartphoneItems.RED_SMARTPHONE))
        player.inventory.add(sdCard("upgrade_test_app"))
        player.inventory.add(sdCard("upgrade_test_app"))
        Host.tick()
        // Two cards of the same app count as one installable app.
        assertEquals(1, AppStoreAction.badgeCount())
        val store = PhoneScreenDriver()
        store.openApp(AppStoreAction)
        store.click("Install")
        Host.tick(2)
        assertTrue(phone().hasUpgrade("upgrade_test_app"))
        // One of the two cards is used up.
        assertEquals(1, player.inventory.items.count { it.item == CobblemonSmartphoneItems.SD_CARD }, "one card used")
        assertEquals(Component.translatable("message.cobblemon_smartphone.app_store.installed").string, store.toast())

        // The app is already installed, and no card for upgrade_other is held, so both requests
        // use nothing.
        InstallUpgradePacket("upgrade_test_app").sendToServer()
        InstallUpgradePacket("upgrade_other").sendToServer()
        Host.tick(2)
        assertEquals(1, player.inventory.items.count { it.item == CobblemonSmartphoneItems.SD_CARD }, "nothing more used")
        assertFalse(phone().hasUpgrade("upgrade_other"))
    }

    @Test
    fun `JEI and the item colours see the mod's items`() {
        val ids = JeiRuntime.recipes(RecipeTypes.CRAFTING).map { it.id().path }
        // One dyeing recipe per colour, in the order of SmartphoneColor's entries.
        assertEquals(SmartphoneColor.entries.map { "smartphone_dyeing_${it.modelName}" }, ids)
        assertEquals("upgrade_gps", JeiRuntime.subtypeOf(sdCard("upgrade_gps")))
        val card = sdCard("upgrade_gps")
        // The client's item colour for the SD card is the tint that SdCardItem computes.
        assertEquals(SdCardItem.getTintColor(card), Host.client().itemColors.getColor(card, 0))
        val ribbon = SmartphoneHelper.createColoredRibbon(DyeColor.LIME)
        // The ribbon's colour comes back as 0x80C71F with the alpha byte set to full.
        assertEquals(0xFF000000.toInt() or 0x80C71F, Host.client().itemColors.getColor(ribbon, 0))
    }

    @Test
    fun `energy stays within 0 and the maximum, and a Rotom phone's is infinite`() {
        val phone = ItemStack(CobblemonSmartphoneItems.RED_SMARTPHONE)
        // A new phone holds 0, so even a cost of 1 is refused.
        assertFalse(phone.consumeEnergy(1), "an empty phone pays nothing")
        assertEquals(0, phone.getEnergy())
        // A stored 5000 reads as 1000 because the value is clamped to the capacity.
        phone.set(DataComponents.CUSTOM_DATA, CustomData.of(CompoundTag().apply { putInt("energy", 5000) }))
        assertEquals(1000, phone.getEnergy(), "never above the maximum")
        // Paying exactly the 1000 held succeeds, and leaves too little for even 1 more.
        assertTrue(phone.consumeEnergy(1000))
        assertFalse(phone.hasEnoughEnergy(1))

        // Once the phone is a Rotom phone, a payment of any size succeeds and the reading stays at
        // the maximum.
        SmartphoneHelper.setRotomPhone(phone, true)
        assertTrue(phone.isInfiniteEnergy())
        assertTrue(phone.consumeEnergy(10_000))
        assertEquals(phone.getMaxEnergy(), phone.getEnergy())
        // An infinite phone accepts no charge through receiveEnergy.
        assertEquals(0, phone.receiveEnergy(100, false), "an infinite phone takes no charge")
    }
}
