package com.selvomex.cobblemon_smartphone.client.social

import com.mojang.blaze3d.platform.NativeImage
import com.selvomex.cobblemon_smartphone.client.gui.SocialComposeScreen
import com.selvomex.cobblemon_smartphone.item.SmartphoneColor
import com.selvomex.cobblemon_smartphone.network.packet.RequestSocialPhotoPacket
import com.selvomex.cobblemon_smartphone.network.packet.SocialPhotoChunkPacket
import com.selvomex.cobblemon_smartphone.network.packet.SocialPhotoUploadResultPacket
import com.selvomex.cobblemon_smartphone.network.packet.UploadSocialPhotoPacket
import com.selvomex.cobblemon_smartphone.social.SocialPhotoManager
import com.selvomex.cobblemon_smartphone.social.SocialPhotoRef
import com.selvomex.cobblemon_smartphone.util.smartphoneResource
import net.minecraft.client.CameraType
import net.minecraft.client.Minecraft
import net.minecraft.client.Screenshot
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.renderer.texture.DynamicTexture
import net.minecraft.network.chat.Component
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.item.ItemStack
import java.io.ByteArrayInputStream
import java.util.UUID

/**
 * Photos on the client. Taking one: the selfie camera (the player seen from their hand, third
 * person; Use takes the photo, Sneak cancels) or the Rotom drone's view is read from the frame,
 * scaled down, sent to the server in chunks, and the compose screen reopens with the accepted photo.
 * Showing one: its bytes are asked for, reassembled and made into a texture.
 */
object SocialPhotoClient {
    /** What the compose screen held when the camera took over, to reopen it with. */
    data class ComposeDraft(
        val color: SmartphoneColor,
        val stack: ItemStack?,
        val text: String,
        val dmTargetUuid: UUID? = null,
        val dmTargetName: String? = null,
    )

    /** Photos are scaled down to at most this width. */
    const val MAX_WIDTH = 480

    var isCameraActive: Boolean = false
        private set
    private var draft: ComposeDraft? = null
    private var previousCamera: CameraType? = null
    private var captureRequested = false
    private var pendingUpload: UUID? = null
    private var composedPhoto: SocialPhotoRef? = null

    private class Download(val bytes: ByteArray) {
        var received = 0
    }

    private val textures = mutableMapOf<UUID, ResourceLocation>()
    private val downloads = mutableMapOf<UUID, Download>()
    private val requested = mutableSetOf<UUID>()

    /** Leaves the compose screen for the selfie camera. */
    fun startCamera(draft: ComposeDraft) {
        val mc = Minecraft.getInstance()
        this.draft = draft
        isCameraActive = true
        captureRequested = false
        previousCamera = mc.options.cameraType
        // Third person so the player is in the frame; stopCamera restores the previous camera.
        mc.options.cameraType = CameraType.THIRD_PERSON_BACK
        // With no screen open the world renders and the Use and Sneak clicks reach tick.
        mc.setScreen(null)
    }

    /** Leaves the camera without a photo, back to the compose screen. */
    fun cancelCamera() {
        if (!isCameraActive) return
        stopCamera()
        reopenCompose()
    }

    private fun stopCamera() {
        isCameraActive = false
        captureRequested = false
        // previousCamera is null after the first stop, so a second stop leaves the camera as it
        // is.
        previousCamera?.let { Minecraft.getInstance().options.cameraType = it }
        previousCamera = null
    }

    fun tick() {
        if (!isCameraActive) return
        val mc = Minecraft.getInstance()
        // The player is gone, so all camera and photo state is dropped.
        if (mc.player == null) return clear()
        // All queued clicks are drained each tick, so none is left to act once the camera closes.
        while (mc.options.keyUse.consumeClick()) captureRequested = true
        while (mc.options.keyShift.consumeClick()) cancelCamera()
    }

    /** The viewfinder; a requested photo is taken here, from the frame drawn so far. */
    fun renderCameraOverlay(graphics: GuiGraphics) {
        if (!isCameraActive) return
        if (captureRequested) {
            val d = draft ?: return
            // Taken before the corners are drawn, so the viewfinder is not in the photo.
            stopCamera()
            capture(d)
            return
        }
        val w = graphics.guiWidth()
        val h = graphics.guiHeight()
        val m = 12
        val len = 18
        val white = 0xCCFFFFFF.toInt()
        // Each entry is a corner and the directions its arms point inward: one 18 px arm across
        // and one down, each 2 px thick.
        for ((x, y, dx, dy) in listOf(listOf(m, m, 1, 1), listOf(w - m, m, -1, 1), listOf(m, h - m, 1, -1), listOf(w - m, h - m, -1, -1))) {
            graphics.fill(minOf(x, x + dx * len), minOf(y, y + dy * 2), maxOf(x, x + dx * len), maxOf(y, y + dy * 2), white)
            graphics.fill(minOf(x, x + dx * 2), minOf(y, y + dy * len), maxOf(x, x + dx * 2), maxOf(y, y + dy * len), white)
        }
        graphics.drawCenteredString(Minecraft.getInstance().font, Component.translatable("cobblemon_smartphone.social.camera_hint"), w / 2, h - m - 14, 0xFFFFFFFF.toInt())
    }

    /** The drone's view is taken now, for [draft]'s compose screen. */
    fun captureImmediateFromDrone(draft: ComposeDraft) = capture(draft)

    private fun capture(draft: ComposeDraft) {
        // Any failure reading or encoding the frame gives null and takes the failure path.
        val bytes = runCatching {
            Screenshot.takeScreenshot(Minecraft.getInstance().mainRenderTarget).use { frame ->
                scaled(frame).use { it.asByteArray() }
            }
        }.getOrNull()
        if (bytes == null || bytes.size > SocialPhotoManager.MAX_BYTES) {
            // The drone path has set no draft yet; this lets fail reopen its compose screen.
            this.draft = draft
            return fail()
        }
        upload(bytes, draft)
    }

    private fun scaled(frame: NativeImage): NativeImage {
        val width = minOf(MAX_WIDTH, frame.width)
        // Integer maths: a 1920x1080 frame becomes 480 by 1080*480/1920 = 270; a very wide frame
        // still gets one row.
        val height = maxOf(1, frame.height * width / frame.width)
        val out = NativeImage(width, height, false)
        for (y in 0 until height) for (x in 0 until width) {
            // Nearest sampling: each output pixel takes the source pixel at the scaled position.
            out.setPixelRGBA(x, y, frame.getPixelRGBA(x * frame.width / width, y * frame.height / height))
        }
        return out
    }

    /** Sends a PNG in chunks; the server's verdict reopens [draft]'s compose screen. */
    fun upload(bytes: ByteArray, draft: ComposeDraft) {
        // A fresh id per upload; a result for an earlier upload is then ignored.
        val id = UUID.randomUUID()
        this.draft = draft
        pendingUpload = id
        var offset = 0
        while (offset < bytes.size) {
            // Every chunk carries the total size and its offset; the last one may be shorter, and
            // an empty array sends nothing.
            val end = minOf(offset + UploadSocialPhotoPacket.MAX_CHUNK_BYTES, bytes.size)
            UploadSocialPhotoPacket(id, bytes.size, offset, bytes.copyOfRange(offset, end)).sendToServer()
            offset = end
        }
    }

    fun acceptUploadResult(packet: SocialPhotoUploadResultPacket) {
        // Only the latest upload's result counts.
        if (packet.photoId != pendingUpload) return
        pendingUpload = null
        if (!packet.success) return fail()
        composedPhoto = SocialPhotoRef(packet.photoId, packet.width, packet.height)
        reopenCompose()
    }

    private fun fail() {
        Minecraft.getInstance().player?.displayClientMessage(Component.translatable("message.nbp.social.photo_failed"), true)
        reopenCompose()
    }

    private fun reopenCompose() {
        val d = draft ?: return
        // Cleared first, so one draft reopens the compose screen at most once.
        draft = null
        Minecraft.getInstance().setScreen(SocialComposeScreen(d.color, d.stack, d.text, d.dmTargetUuid, d.dmTargetName))
    }

    /** The photo just taken, for the compose screen to attach (once). */
    fun takeComposedPhoto(): SocialPhotoRef? = composedPhoto.also { composedPhoto = null }

    fun texture(id: UUID): ResourceLocation? = textures[id]

    fun isRequested(id: UUID): Boolean = id in requested

    fun request(id: UUID) {
        // Already asked for or already a texture: no second request.
        if (id in requested || id in textures) return
        requested.add(id)
        RequestSocialPhotoPacket(id).sendToServer()
    }

    /** One chunk of a requested photo; the last one makes its texture. A fault drops it (it can be asked for again). */
    fun acceptDownload(packet: SocialPhotoChunkPacket) {
        val id = packet.photoId
        if (id !in requested) return
        val total = packet.totalBytes
        // The buffer is sized from the first chunk's total, clamped so no total allocates past
        // MAX_BYTES; the check below then drops a bad one.
        val download = downloads.getOrPut(id) { Download(ByteArray(total.coerceIn(0, SocialPhotoManager.MAX_BYTES))) }
        // Rejects a total out of range or unlike the first chunk's, a chunk out of order, and a
        // chunk running past the end.
        if (total !in 1..SocialPhotoManager.MAX_BYTES || download.bytes.size != total || packet.offset != download.received ||
            packet.offset + packet.data.size > total
        ) {
            downloads.remove(id)
            requested.remove(id)
            return
        }
        packet.data.copyInto(download.bytes, packet.offset)
        download.received += packet.data.size
        if (download.received < total) return
        downloads.remove(id)
        requested.remove(id)
        // Bytes that do not decode leave no texture, and the id is no longer requested, so it can
        // be asked for again.
        val image = runCatching { NativeImage.read(ByteArrayInputStream(download.bytes)) }.getOrNull() ?: return
        val location = smartphoneResource("social_photo/$id")
        Minecraft.getInstance().textureManager.register(location, DynamicTexture(image))
        textures[id] = location
    }

    /** Leaving the world: the camera closes, drafts and photo textures go. */
    fun clear() {
        stopCamera()
        draft = null
        pendingUpload = null
        composedPhoto = null
        // Released from the texture manager so the GPU textures do not outlive the world.
        textures.values.forEach { Minecraft.getInstance().textureManager.release(it) }
        textures.clear()
        downloads.clear()
        requested.clear()
    }
}
