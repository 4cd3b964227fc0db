/*
 * Covers both sides of the Rotom drone. The pilot reports flights with RotomDroneStatePacket. The
 * server records the flight in RotomDroneServerManager, relays SyncRotomDroneStatePacket to nearby
 * players, and clamps or ends flights by range. It also ends flights on bad coordinates and drains
 * the phone's energy each second. The last test flies the drone from the client with its keybind,
 * the mouse and the forward key. Network.received is a per-player inbox that seenBy empties after
 * reading, so each check sees only packets sent since the previous read.
 */
package com.selvomex.cobblemon_smartphone.rotom

import com.selvomex.cobblemon_smartphone.CobblemonSmartphone
import com.selvomex.cobblemon_smartphone.TestGame
import com.selvomex.cobblemon_smartphone.energy.getEnergy
import com.selvomex.cobblemon_smartphone.energy.receiveEnergy
import com.selvomex.cobblemon_smartphone.network.packet.RotomDroneStatePacket
import com.selvomex.cobblemon_smartphone.network.packet.SyncRotomDroneStatePacket
import com.selvomex.cobblemon_smartphone.server.RotomDroneServerManager
import com.selvomex.cobblemon_smartphone.client.RotomDroneClientManager
import com.selvomex.cobblemon_smartphone.client.keybind.SmartphoneKeybinds
import net.minecraft.client.Minecraft
import net.minecraft.network.chat.Component
import net.minecraft.server.level.ServerPlayer
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import standin.Chat
import standin.Host
import standin.Network

class RotomDroneTest {
    companion object {
        @JvmStatic
        @BeforeAll
        fun boot() {
            TestGame.start()
            // Reads RotomWorld.ROTOM once so it is set up before any test spawns or gives a Rotom.
            RotomWorld.ROTOM
        }
    }

    /**
     * Fetched again on every use, so it always follows the current local player.
     */
    private val pilot get() = Host.localPlayer()

    /** The drone states [viewer] has been sent about the pilot since the last call. */
    private fun seenBy(viewer: ServerPlayer): List<SyncRotomDroneStatePacket> =
        Network.received(viewer).filterIsInstance<SyncRotomDroneStatePacket>().also { Network.received(viewer).clear() }

    /**
     * Reports an active flight at the given point, always with the same two rotation values 90 and
     * 10, then ticks so the server handles it before the caller checks.
     */
    private fun fly(x: Double, y: Double, z: Double) {
        RotomDroneStatePacket(true, x, y, z, 90f, 10f).sendToServer()
        Host.tick()
    }

    @Test
    fun `a flight is relayed to a nearby player, clamped to its range and stopped beyond it or on bad input`() {
        RotomWorld.giveRotomPhone(pilot)
        // One player 5 blocks away should get relays; the other, 500 blocks away, should not.
        val near = Host.join("Bob", false).also { it.setPos(pilot.x + 5.0, pilot.y, pilot.z) }
        val far = Host.join("Carol", false).also { it.setPos(pilot.x + 500.0, pilot.y, pilot.z) }
        // Empties both inboxes so packets from joining don't count as relays.
        seenBy(near); seenBy(far)

        fly(pilot.x + 3.0, 2.0, pilot.z + 4.0)
        assertTrue(RotomDroneServerManager.isPlayerInDrone(pilot.uuid))
        val relayed = seenBy(near).single()
        // An offset of 3 by 4 puts the drone 5 blocks away, inside range, so its position is
        // relayed unchanged.
        assertEquals(listOf(true, pilot.x + 3.0, 2.0, pilot.z + 4.0), listOf(relayed.active, relayed.x, relayed.y, relayed.z))
        assertTrue(seenBy(far).isEmpty())

        Thread.sleep(45)
        fly(pilot.x, pilot.eyeY, pilot.z + 40.0)
        // The request is 40 blocks out along z alone, and the server moves it back to pilot.z +
        // 34.5, which is 32 blocks plus 2.5.
        assertEquals(pilot.z + 34.5, seenBy(near).single().z, 1e-9, "32 blocks and the tolerance")

        // At 43 blocks the flight is not clamped but ended: the pilot gets the out-of-range
        // message, and the nearby player gets one state with active false.
        fly(pilot.x, pilot.eyeY, pilot.z + 43.0)
        assertFalse(RotomDroneServerManager.isPlayerInDrone(pilot.uuid))
        assertEquals(Component.translatable("message.cobblemon_smartphone.rotom_drone.out_of_range").string, Chat.texts(pilot.uuid).last())
        assertFalse(seenBy(near).single().active)

        // A NaN coordinate is refused and leaves no flight recorded.
        fly(1.0, Double.NaN, 1.0)
        assertFalse(RotomDroneServerManager.isPlayerInDrone(pilot.uuid))
        // Removes the two extra players so later tests see only the pilot.
        Host.leave(near); Host.leave(far)
    }

    @Test
    fun `the drone drains the phone each second and stops when it runs dry`() {
        val rotom = CobblemonSmartphone.config.rotom
        // The shared config is changed here and restored at the end so other tests keep flying for
        // free. The restore is only reached if every assertion before it passes.
        rotom.infiniteEnergy = false
        rotom.droneEnergyPerSecond = 10
        val phone = RotomWorld.giveRotomPhone(pilot)
        // 25 energy at 10 per second: 15 after the first 20 ticks and 5 after the next 20. The
        // third second would need 10, so the flight ends with the not-enough-energy message.
        receiveEnergy(phone, 25, false)

        fly(0.0, 3.0, 2.0)
        Host.tick(20)
        assertEquals(15, phone.getEnergy())
        Host.tick(20)
        assertEquals(5, phone.getEnergy())
        assertTrue(RotomDroneServerManager.isPlayerInDrone(pilot.uuid))
        Host.tick(20)
        assertFalse(RotomDroneServerManager.isPlayerInDrone(pilot.uuid))
        assertEquals(Component.translatable("message.cobblemon_smartphone.not_enough_energy").string, Chat.texts(pilot.uuid).last())

        fly(0.0, 3.0, 2.0)
        // The 5 left is less than one second's cost of 10, so a new flight is refused at the
        // start.
        assertFalse(RotomDroneServerManager.isPlayerInDrone(pilot.uuid), "no flight starts without the energy for a second")
        rotom.infiniteEnergy = true
        rotom.droneEnergyPerSecond = 0
    }

    @Test
    fun `the drone key flies a camera the mouse turns, relayed to the server, until the key lands it`() {
        RotomWorld.giveRotomPhone(pilot)
        Host.tick()
        val mc = Minecraft.getInstance()
        val yaw = mc.player.yRot

        SmartphoneKeybinds.ROTOM_DRONE.click()
        Host.tick()
        // Both the mouse turn and the held forward key act on the drone while it flies. The 100
        // units of turn come out as 15 degrees on the camera, and the player's own yaw stays put.
        mc.player.turn(100.0, 0.0)
        mc.options.keyUp.setDown(true)
        Host.tick(10)
        mc.options.keyUp.setDown(false)

        assertEquals(yaw, mc.player.yRot, "the mouse turns the drone, not the player")
        val camera = mc.gameRenderer.mainCamera
        assertEquals(yaw + 15f, camera.yRot)
        // The camera sits at the drone's interpolated position with partial tick 0.
        assertEquals(RotomDroneClientManager.getInterpolatedPos(0f), camera.position)
        assertTrue(camera.position.distanceTo(pilot.eyePosition) > 1.0, "it flew forward")
        assertTrue(RotomDroneServerManager.isPlayerInDrone(pilot.uuid))

        SmartphoneKeybinds.ROTOM_DRONE.click()
        // The second press lands the drone, and two ticks let the landing reach the server.
        Host.tick(2)
        assertFalse(RotomDroneServerManager.isPlayerInDrone(pilot.uuid))
    }
}
