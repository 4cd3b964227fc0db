package com.selvomex.cobblemon_smartphone.social

import com.selvomex.cobblemon_smartphone.CobblemonSmartphone
import com.selvomex.cobblemon_smartphone.network.packet.SocialPhotoChunkPacket
import com.selvomex.cobblemon_smartphone.network.packet.SocialPhotoUploadResultPacket
import com.selvomex.cobblemon_smartphone.network.packet.UploadSocialPhotoPacket
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.level.storage.LevelResource
import java.io.ByteArrayInputStream
import java.nio.ByteBuffer
import java.nio.file.Files
import java.nio.file.Path
import java.util.UUID
import javax.imageio.ImageIO

/**
 * Photos of posts and messages, on the server. An upload comes in chunks, in order; once whole it
 * must be a PNG of at most [MAX_BYTES] bytes and [MAX_DIMENSION] pixels a side, and is stored as
 * <world>/cobblemon_smartphone/social_photos/<id>.png. A download is streamed back in chunks.
 */
object SocialPhotoManager {
    /**
     * 512 * 1024 is 524288 bytes; both the declared upload size and the stored file are held to
     * it.
     */
    const val MAX_BYTES = 512 * 1024
    const val MAX_DIMENSION = 1024
    private const val CHUNK_BYTES = UploadSocialPhotoPacket.MAX_CHUNK_BYTES
    /** An upload that gets no chunk for this long is dropped. */
    private const val UPLOAD_TIMEOUT_MS = 60_000L
    /**
     * The eight bytes every PNG file starts with; store compares the head of the upload against
     * them before anything else.
     */
    private val PNG_SIGNATURE = byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 0x0D, 0x0A, 0x1A, 0x0A)

    /**
     * The buffer is sized to the declared total at the first chunk, and received is both the byte
     * count and the offset the next chunk must carry.
     */
    private class Upload(val photoId: UUID, val bytes: ByteArray) {
        var received = 0
        var lastChunkAt = System.currentTimeMillis()
    }

    /** One upload at a time per player. */
    private val uploads = mutableMapOf<UUID, Upload>()
    /**
     * Sizes by photo id, so ref reads a file's header once; store fills it too.
     */
    private val sizes = mutableMapOf<UUID, SocialPhotoRef>()

    fun folder(server: MinecraftServer): Path =
        server.getWorldPath(LevelResource.ROOT).resolve("cobblemon_smartphone").resolve("social_photos")

    private fun file(server: MinecraftServer, id: UUID): Path = folder(server).resolve("$id.png")

    /** Takes one chunk of [player]'s upload; the last one stores the photo. Any fault ends the upload. */
    fun acceptChunk(server: MinecraftServer, player: ServerPlayer, photoId: UUID, totalBytes: Int, offset: Int, data: ByteArray) {
        val now = System.currentTimeMillis()
        // An upload only continues for the same photo with its last chunk less than the timeout
        // ago; otherwise a new one must start here.
        var upload = uploads[player.uuid]?.takeIf { it.photoId == photoId && now - it.lastChunkAt < UPLOAD_TIMEOUT_MS }
        if (upload == null) {
            uploads.remove(player.uuid)
            // A new upload must start at offset 0, declare 1 to MAX_BYTES bytes and not reuse the
            // id of a stored photo, so a declared 0 or 600000 fails.
            if (offset != 0 || totalBytes !in 1..MAX_BYTES || Files.exists(file(server, photoId))) return fail(player, photoId)
            upload = Upload(photoId, ByteArray(totalBytes)).also { uploads[player.uuid] = it }
        }
        // Chunks must come in order with no gap or overlap: for 1000 bytes sent as 600 then 400,
        // the second must carry offset 600.
        if (totalBytes != upload.bytes.size || offset != upload.received || data.isEmpty() || offset + data.size > totalBytes) {
            uploads.remove(player.uuid)
            return fail(player, photoId)
        }
        data.copyInto(upload.bytes, offset)
        upload.received += data.size
        upload.lastChunkAt = now
        if (upload.received < totalBytes) return
        // Removed before storing, so a rejected or failed store also ends the upload.
        uploads.remove(player.uuid)
        val ref = store(server, photoId, upload.bytes) ?: return fail(player, photoId)
        SocialPhotoUploadResultPacket(photoId, true, ref.width, ref.height).sendToPlayer(player)
    }

    /** Checks and writes a whole photo; null when it is not an acceptable PNG. */
    fun store(server: MinecraftServer, photoId: UUID, bytes: ByteArray): SocialPhotoRef? {
        if (bytes.size > MAX_BYTES || bytes.size < PNG_SIGNATURE.size || !bytes.copyOf(PNG_SIGNATURE.size).contentEquals(PNG_SIGNATURE)) return null
        // Width and height are the first fields of the PNG header chunk; check them before decoding.
        if (bytes.size < 24 || ByteBuffer.wrap(bytes).getInt(16) !in 1..MAX_DIMENSION || ByteBuffer.wrap(bytes).getInt(20) !in 1..MAX_DIMENSION) return null
        // ImageIO.read gives null when no reader takes the data; that or a thrown error rejects
        // the photo.
        val image = runCatching { ImageIO.read(ByteArrayInputStream(bytes)) }.getOrNull() ?: return null
        // Checked again on the decoded image, as the header values were only read, not decoded.
        if (image.width !in 1..MAX_DIMENSION || image.height !in 1..MAX_DIMENSION) return null
        val target = file(server, photoId)
        return runCatching {
            // The folder is created on the first stored photo.
            Files.createDirectories(target.parent)
            Files.write(target, bytes)
            SocialPhotoRef(photoId, image.width, image.height).also { sizes[photoId] = it }
        }.onFailure { CobblemonSmartphone.LOGGER.error("Could not store social photo $photoId", it) }.getOrNull()
    }

    /** The stored photo [id] with its size, or null when the server has no such photo. */
    fun ref(server: MinecraftServer, id: UUID): SocialPhotoRef? {
        // Sizes already known from store or an earlier call skip the file.
        sizes[id]?.let { return it }
        val target = file(server, id)
        if (!Files.exists(target)) return null
        // Width and height are the first fields of the PNG header chunk.
        val header = runCatching { Files.newInputStream(target).use { it.readNBytes(24) } }.getOrNull() ?: return null
        if (header.size < 24) return null
        // Big-endian, as PNG stores its integers: bytes 00 00 01 00 give 256.
        fun int(at: Int) = ((header[at].toInt() and 0xFF) shl 24) or ((header[at + 1].toInt() and 0xFF) shl 16) or
            ((header[at + 2].toInt() and 0xFF) shl 8) or (header[at + 3].toInt() and 0xFF)
        return SocialPhotoRef(id, int(16), int(20)).also { sizes[id] = it }
    }

    /** Streams photo [photoId] to [player]; an unknown photo is one empty chunk of total 0. */
    fun send(server: MinecraftServer, player: ServerPlayer, photoId: UUID) {
        // A missing or unreadable file is answered like an unknown photo.
        val bytes = runCatching { Files.readAllBytes(file(server, photoId)) }.getOrNull()
        if (bytes == null || bytes.isEmpty()) {
            SocialPhotoChunkPacket(photoId, 0, 0, ByteArray(0)).sendToPlayer(player)
            return
        }
        var offset = 0
        while (offset < bytes.size) {
            // Every chunk but the last is CHUNK_BYTES long; a photo of two and a half chunks goes
            // out as two full chunks and one half one.
            val end = minOf(offset + CHUNK_BYTES, bytes.size)
            SocialPhotoChunkPacket(photoId, bytes.size, offset, bytes.copyOfRange(offset, end)).sendToPlayer(player)
            offset = end
        }
    }

    private fun fail(player: ServerPlayer, photoId: UUID) {
        SocialPhotoUploadResultPacket(photoId, false, 0, 0).sendToPlayer(player)
    }

    /** A player left: their unfinished upload is dropped. */
    fun onLogout(player: ServerPlayer) {
        uploads.remove(player.uuid)
    }

    /** The server stopped. */
    fun clear() {
        uploads.clear()
        // This object outlives a server, so sizes read from one world's folder must not carry
        // over.
        sizes.clear()
    }
}
