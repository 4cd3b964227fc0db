package com.selvomex.cobblemon_smartphone.network

import com.selvomex.cobblemon_smartphone.TestGame
import com.selvomex.cobblemon_smartphone.api.QuickActionBindings
import com.selvomex.cobblemon_smartphone.api.SmartphoneActionOrder
import com.selvomex.cobblemon_smartphone.network.packet.SaveActionOrderPacket
import com.selvomex.cobblemon_smartphone.network.packet.SaveQuickActionsPacket
import com.selvomex.cobblemon_smartphone.util.ActionOrderStorage
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import standin.Host

class NetworkTest {
    @Test
    fun `preferences the client saves reach the server and come back to the client at the next login`() {
        val player = TestGame.start()
        SaveActionOrderPacket(listOf("cobblemon_smartphone:pc", "cobblemon_smartphone:heal")).sendToServer()
        SaveQuickActionsPacket(mapOf(0 to "cobblemon_smartphone:heal", 5 to "cobblemon_smartphone:pc")).sendToServer()
        Host.tick(2)
        assertEquals(listOf("cobblemon_smartphone:pc", "cobblemon_smartphone:heal"), ActionOrderStorage.read(player))

        Host.leave(player)
        SmartphoneActionOrder.setOrder(emptyList())
        QuickActionBindings.setBindings(emptyMap())
        Host.join("Alice")
        Host.tick(2)
        assertEquals(listOf("cobblemon_smartphone:pc", "cobblemon_smartphone:heal"), SmartphoneActionOrder.currentOrder())
        assertEquals(mapOf(0 to "cobblemon_smartphone:heal", 5 to "cobblemon_smartphone:pc"), QuickActionBindings.currentBindings())
    }
}
