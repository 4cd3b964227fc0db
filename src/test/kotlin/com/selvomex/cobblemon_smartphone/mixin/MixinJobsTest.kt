/*
 * Exercises two client behaviours through the running test game. While the Rotom drone is flying,
 * attack and use are kept from reaching the world, and opening the photos tab of the social
 * compose screen detaches the camera into a selfie view. Each test drives input through the client
 * and keybinds, advances the game with Host.tick, and then checks entity health, the open screen
 * and the main camera.
 */
package com.selvomex.cobblemon_smartphone.mixin

import com.selvomex.cobblemon_smartphone.TestGame
import com.selvomex.cobblemon_smartphone.client.RotomDroneClientManager
import com.selvomex.cobblemon_smartphone.client.gui.PhoneScreenDriver
import com.selvomex.cobblemon_smartphone.client.gui.SocialComponents
import com.selvomex.cobblemon_smartphone.client.gui.SocialComposeScreen
import com.selvomex.cobblemon_smartphone.client.gui.SmartphoneScreen
import com.selvomex.cobblemon_smartphone.client.keybind.SmartphoneKeybinds
import com.selvomex.cobblemon_smartphone.client.social.SocialPhotoClient
import com.selvomex.cobblemon_smartphone.item.SmartphoneColor
import com.selvomex.cobblemon_smartphone.rotom.RotomWorld
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import standin.Host
import kotlin.math.atan2

/** The client mixins at work: the drone keeps attack and use off the world, the selfie camera turns the view. */
class MixinJobsTest {
    companion object {
        @JvmStatic
        @BeforeAll
        fun boot() {
            TestGame.start()
        }
    }

    private val mc = Host.client()
    /**
     * A getter rather than a stored value, so each check reads the camera as it is at that moment.
     */
    private val camera get() = mc.gameRenderer.mainCamera

    @Test
    fun `with the drone up, attack hits nothing and use takes the aerial photo instead of opening the phone`() {
        val pilot = Host.localPlayer()
        RotomWorld.giveRotomPhone(pilot)
        val wild = RotomWorld.spawn(pilot, RotomWorld.PIKACHU.create(5), dz = -3.0) // out of the Rotom scanner's view
        mc.player!!.yRot = 180f // facing the wild: the crosshair is on it
        SmartphoneKeybinds.ROTOM_DRONE.click()
        Host.tick()
        assertTrue(RotomDroneClientManager.isActive())

        // With the drone active, neither call may reach the wild: attack must leave its health at
        // 20, and use must start the drone's aerial photo instead of opening a screen.
        mc.startAttack()
        mc.startUseItem()
        assertTrue(RotomDroneClientManager.isCapturingPhoto())
        assertNull(mc.screen)
        SmartphoneKeybinds.ROTOM_DRONE.click()
        Host.tick()
        assertFalse(RotomDroneClientManager.isActive())
        assertEquals(20f, wild.health)

        // After landing, the same attack lands and takes one point off the 20 recorded while
        // flying.
        mc.startAttack()
        assertEquals(19f, wild.health)
        mc.player!!.yRot = 0f // looking away from the wild, whose scan use would start
        mc.startUseItem()
        // With the drone landed and the wild out of view, use falls through to opening the phone;
        // clearing the screen keeps later tests from starting inside it.
        assertTrue(mc.screen is SmartphoneScreen)
        mc.setScreen(null)
    }

    @Test
    fun `the selfie camera views the player from past the phone hand, and Sneak puts the view back`() {
        mc.setScreen(SocialComposeScreen(SmartphoneColor.RED))
        Host.tick()
        PhoneScreenDriver().click(SocialComponents.lang("photos_tab"))
        assertTrue(SocialPhotoClient.isCameraActive)
        assertTrue(camera.isDetached)
        val eye = mc.player.eyePosition
        // The camera should aim at a point 0.02 below the eye, and the vector from the camera to
        // that point must be between 0.5 and 1.5 blocks long.
        val toEye = eye.add(0.0, -0.02, 0.0).subtract(camera.position)
        assertTrue(toEye.length() in 0.5..1.5, "at arm's length: $toEye")
        // atan2 gives the vector's angle from +x, and subtracting 90 turns it into a Minecraft
        // yaw, so a vector straight along +z (x 0, z 1) gives 90 - 90 = 0, and the camera must
        // then sit at 13.
        assertEquals(Math.toDegrees(atan2(toEye.z, toEye.x)).toFloat() - 90f + 13f, camera.yRot, 1e-3f, "facing the player, 13 degrees off")

        // Sneak only ends the camera: the compose screen stays open, and the camera returns
        // exactly to the eye position taken before.
        mc.options.keyShift.click()
        Host.tick()
        assertTrue(mc.screen is SocialComposeScreen)
        assertFalse(camera.isDetached)
        assertEquals(eye, camera.position)
        mc.setScreen(null)
    }
}
