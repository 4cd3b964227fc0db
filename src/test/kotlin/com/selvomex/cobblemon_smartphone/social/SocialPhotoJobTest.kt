/*
 * Follows a selfie from capture to download. Alice's compose screen takes the game frame, uploads
 * it and posts it with the draft text. Bob then requests the stored photo, and the chunks he
 * receives are reassembled and compared byte for byte with the PNG in the server's photo folder.
 * The decoded image must be 480 by 270.
 */
package com.selvomex.cobblemon_smartphone.social

import com.selvomex.cobblemon_smartphone.TestGame
import com.selvomex.cobblemon_smartphone.client.gui.PhoneScreenDriver
import com.selvomex.cobblemon_smartphone.client.gui.SocialComponents
import com.selvomex.cobblemon_smartphone.client.gui.SocialComposeScreen
import com.selvomex.cobblemon_smartphone.client.gui.SocialScreen
import com.selvomex.cobblemon_smartphone.client.social.SocialFeedCache
import com.selvomex.cobblemon_smartphone.item.SmartphoneColor
import com.selvomex.cobblemon_smartphone.network.packet.FeedPostUpdatePacket
import com.selvomex.cobblemon_smartphone.network.packet.RequestSocialPhotoPacket
import com.selvomex.cobblemon_smartphone.network.packet.SocialPhotoChunkPacket
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import standin.Host
import standin.Network
import java.io.ByteArrayInputStream
import java.nio.file.Files
import javax.imageio.ImageIO

/** Alice (with the client) posts a selfie; Bob (another player's client) loads it. */
class SocialPhotoJobTest {
    @Test
    fun `a selfie is taken from the frame, uploaded, posted with the draft's text heading the feed, and loaded by another player`() {
        TestGame.start("Alice")
        val bob = Host.join("Bob", false)
        val mc = Host.client()
        val driver = PhoneScreenDriver()
        mc.setScreen(SocialComposeScreen(SmartphoneColor.RED))
        Host.tick()
        driver.type("compose_text", "Selfie!")
        driver.click(SocialComponents.lang("photos_tab"))
        // Clicking the use key on the photos tab takes the picture from the current frame.
        mc.options.keyUse.click()
        Host.tick(2)

        assertTrue(mc.screen is SocialComposeScreen)
        assertTrue("480×270" in driver.texts(), "the frame scaled to 480 wide")
        driver.click(SocialComponents.lang("send"))
        // Three ticks cover the upload, the post and the screen returning to the feed.
        Host.tick(3)
        val post = Network.received(bob).filterIsInstance<FeedPostUpdatePacket>().single().post!!
        assertEquals("Selfie!", post.text)
        assertTrue(mc.screen is SocialScreen, "back in the feed")
        assertEquals("Selfie!", SocialFeedCache.posts().first().text)

        val photo = post.photo!!
        Network.sendToServerAs(bob.uuid, RequestSocialPhotoPacket(photo.id))
        Host.tick()
        val chunks = Network.received(bob).filterIsInstance<SocialPhotoChunkPacket>().filter { it.photoId == photo.id }
        // Chunks are sorted by offset and concatenated, so their arrival order does not matter.
        val bytes = chunks.sortedBy { it.offset }.fold(ByteArray(0)) { acc, c -> acc + c.data }
        // The file is named after the photo id with a .png suffix in SocialPhotoManager's folder.
        assertArrayEquals(Files.readAllBytes(SocialPhotoManager.folder(Host.server()).resolve("${photo.id}.png")), bytes, "streamed as stored")
        val image = ImageIO.read(ByteArrayInputStream(bytes))
        // Decoding the streamed bytes must give the same 480 by 270 size the compose screen
        // reported.
        assertEquals(480 to 270, image.width to image.height)
    }
}
