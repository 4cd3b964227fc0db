/*
 * Covers fusing a party Rotom into a smartphone and getting it back, the accessories a Rotom phone
 * wears, where a defused Rotom goes when the party or PC is full, and the social session between
 * two nearby Rotom-phone holders. Tests act directly on the local player's inventory, party and
 * PC, read the phone's stored data back through SmartphoneHelper, and let the server do its work
 * on Host.tick.
 */
package com.selvomex.cobblemon_smartphone.rotom

import com.cobblemon.mod.common.api.events.CobblemonEvents
import com.cobblemon.mod.common.api.events.pokemon.interaction.PokemonInteractionGUICreationEvent
import com.cobblemon.mod.common.util.party
import com.cobblemon.mod.common.util.pc
import com.selvomex.cobblemon_smartphone.TestGame
import com.selvomex.cobblemon_smartphone.network.packet.DefuseRotomPacket
import com.selvomex.cobblemon_smartphone.network.packet.SyncRotomSocialSessionPacket
import com.selvomex.cobblemon_smartphone.registry.CobblemonSmartphoneItems
import com.selvomex.cobblemon_smartphone.server.RotomServerManager
import com.selvomex.cobblemon_smartphone.util.SmartphoneHelper
import net.minecraft.network.chat.Component
import net.minecraft.world.InteractionHand
import net.minecraft.world.item.DyeColor
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.DyeItem
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import standin.Host
import standin.Network

class RotomPhoneTest {
    companion object {
        @JvmStatic
        @BeforeAll
        fun boot() {
            TestGame.start()
            RotomWorld.ROTOM
        }
    }

    @Test
    fun `the party Rotom fuses into a phone from its wheel and comes back with its data when defused from the app`() {
        val player = Host.localPlayer()
        // With the inventory emptied, the phone put in slot 5 is the only smartphone the fuse can
        // use.
        player.inventory.items.replaceAll { ItemStack.EMPTY }
        // A nickname and level 23 let the test tell, after defusing, that the same Pokemon came
        // back with its data.
        val rotom = RotomWorld.ROTOM.create(23).apply { nickname = Component.literal("Sparky") }
        player.party().add(rotom)
        val phone = ItemStack(CobblemonSmartphoneItems.BLUE_SMARTPHONE)
        player.inventory.items[5] = phone
        // The spawned entity is what the interaction wheel is opened on.
        val entity = RotomWorld.spawn(player, rotom)
        Host.tick()

        // Posting the wheel event lets listeners add options; exactly one option, the fuse, must
        // be offered and enabled for a party Rotom.
        val wheel = PokemonInteractionGUICreationEvent(entity.uuid)
        CobblemonEvents.POKEMON_INTERACTION_GUI_CREATION.post(wheel)
        val fuse = wheel.options.values.single()
        assertTrue(fuse.enabled)
        fuse.onPress()
        Host.tick()

        // Fusing changes the phone stack itself, takes the Rotom out of the party and removes its
        // entity from the world.
        assertTrue(SmartphoneHelper.isRotomPhone(phone))
        assertTrue(player.party().none { it.uuid == rotom.uuid })
        assertFalse(entity.isAlive)

        // The packet carries no data, so the server has to find the fused phone on the player by
        // itself.
        DefuseRotomPacket().sendToServer()
        Host.tick()

        val back = player.party().single { it.uuid == rotom.uuid }
        assertEquals("Sparky", back.nickname!!.string)
        assertEquals(23, back.level)
        assertFalse(SmartphoneHelper.isRotomPhone(phone))
        // Once defused, the phone holds no Pokemon data.
        assertNull(SmartphoneHelper.getFusedPokemon(phone, Host.registryAccess()))
    }

    @Test
    fun `a ribbon is dyed, worn, swapped for a bowtie and taken off, and crouching with the remover defuses`() {
        val player = Host.localPlayer()
        val level = player.level()
        player.inventory.items.replaceAll { ItemStack.EMPTY }
        val phone = RotomWorld.giveRotomPhone(player)
        player.setItemInHand(InteractionHand.OFF_HAND, phone)
        // Puts the item in the main hand and the dye, or else the phone, in the off hand, uses the
        // item, then puts the phone back in the off hand so the next call finds it there.
        fun use(item: ItemStack, dye: ItemStack? = null) {
            player.setItemInHand(InteractionHand.MAIN_HAND, item)
            player.setItemInHand(InteractionHand.OFF_HAND, dye ?: phone)
            item.item.use(level, player, InteractionHand.MAIN_HAND)
            player.setItemInHand(InteractionHand.OFF_HAND, phone)
        }

        val ribbon = ItemStack(CobblemonSmartphoneItems.ROTOM_RIBBON)
        // With a dye in the off hand, the ribbon stack takes the dye's colour.
        use(ribbon, dye = ItemStack(DyeItem.byColor(DyeColor.BLUE)))
        assertEquals(DyeColor.BLUE, SmartphoneHelper.getRibbonDyeColor(ribbon))

        // With the phone in the off hand, the same ribbon is worn as "bow" and the phone takes on
        // its blue.
        use(ribbon)
        assertEquals("bow", SmartphoneHelper.getRotomAccessory(phone))
        assertEquals(DyeColor.BLUE, SmartphoneHelper.getRibbonDyeColor(phone))

        // The bowtie replaces the bow, and the ribbon comes back to the inventory still blue.
        use(ItemStack(CobblemonSmartphoneItems.ROTOM_BOWTIE))
        assertEquals("tie", SmartphoneHelper.getRotomAccessory(phone))
        val returned = player.inventory.items.single { it.item == CobblemonSmartphoneItems.ROTOM_RIBBON }
        assertEquals(DyeColor.BLUE, SmartphoneHelper.getRibbonDyeColor(returned))

        val remover = ItemStack(CobblemonSmartphoneItems.ROTOM_ACCESSORY_REMOVER)
        // Without crouching, the remover takes off the worn bowtie, which goes back to the
        // inventory.
        use(remover)
        assertNull(SmartphoneHelper.getRotomAccessory(phone))
        assertTrue(player.inventory.items.any { it.item == CobblemonSmartphoneItems.ROTOM_BOWTIE })

        // Counts party Rotom first, so the check after the crouching use shows exactly one came
        // back.
        val rotoms = player.party().count { it.species == RotomWorld.ROTOM }
        player.setShiftKeyDown(true)
        use(remover)
        player.setShiftKeyDown(false)
        assertFalse(SmartphoneHelper.isRotomPhone(phone))
        assertEquals(rotoms + 1, player.party().count { it.species == RotomWorld.ROTOM })
    }

    @Test
    fun `defusing with the party full sends the Rotom to the PC, and with the PC full too keeps it fused`() {
        val player = Host.localPlayer()
        player.inventory.items.replaceAll { ItemStack.EMPTY }
        val phone = RotomWorld.giveRotomPhone(player)
        // Fills the party to six with Pikachu, leaving no room for the Rotom.
        while (player.party().count() < 6) player.party().add(RotomWorld.PIKACHU.create(5))

        // With the party full the defuse still succeeds, and the Rotom is put in the PC.
        assertTrue(RotomServerManager.defuseRotom(player))
        assertFalse(SmartphoneHelper.isRotomPhone(phone))
        assertTrue(player.pc().any { it.species == RotomWorld.ROTOM })

        val fused = RotomWorld.giveRotomPhone(player)
        // A PC of size 0 leaves no room anywhere. The PC size and the party are restored before
        // the assertions, so a failing check cannot leave them broken for later tests.
        player.pc().resize(0)
        val defused = RotomServerManager.defuseRotom(player)
        player.pc().resize(30)
        player.party().toList().forEach { player.party().remove(it) }
        assertFalse(defused)
        assertTrue(SmartphoneHelper.isRotomPhone(fused))
        assertEquals(RotomWorld.ROTOM, SmartphoneHelper.getFusedPokemon(fused, Host.registryAccess())!!.species)
    }

    @Test
    fun `two Rotom-phone players standing together start a social session`() {
        var session: SyncRotomSocialSessionPacket? = null
        // Whether a meeting starts a session is left to chance, so up to 30 new pairs are tried.
        // Each pair stands 50 blocks further along x than the last, and its two players stand 3
        // blocks apart.
        for (attempt in 1..30) {
            val pair = listOf("Ann$attempt", "Ben$attempt").mapIndexed { i, name ->
                Host.join(name, false).also {
                    it.setPos(1000.0 + attempt * 50, 0.0, i * 3.0)
                    RotomWorld.giveRotomPhone(it)
                }
            }
            Host.tick(21)
            session = Network.received(pair[0]).filterIsInstance<SyncRotomSocialSessionPacket>().firstOrNull { it.active }
            // A session found must list exactly the two players of this pair.
            if (session != null) assertEquals(pair.map { it.uuid }.toSet(), session.participants.toSet())
            // The pair leaves before the loop can break, so no attempt leaves players behind.
            pair.forEach(Host::leave)
            if (session != null) break
        }
        assertTrue(session != null, "each meeting starts a session about half the time")
    }
}
