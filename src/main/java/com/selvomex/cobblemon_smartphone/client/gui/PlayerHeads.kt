package com.selvomex.cobblemon_smartphone.client.gui

import com.mojang.blaze3d.platform.NativeImage
import java.io.ByteArrayInputStream
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import net.minecraft.client.Minecraft
import net.minecraft.client.renderer.texture.DynamicTexture
import net.minecraft.client.resources.DefaultPlayerSkin
import net.minecraft.client.resources.PlayerSkin
import net.minecraft.resources.ResourceLocation

/**
 * Skins for player heads: the skin of a player the client can see, else the image at the profile's
 * skin URL (fetched once, in the background), else the game's default skin for the UUID.
 */
object PlayerHeads {
    private val http by lazy { HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NORMAL).build() }
    private val loaded = ConcurrentHashMap<String, ResourceLocation>()
    private val requested = ConcurrentHashMap.newKeySet<String>()

    fun skinFor(uuid: UUID, name: String, skinUrl: String?): PlayerSkin {
        val mc = Minecraft.getInstance()
        // A player in the loaded level gives their current skin, ahead of any URL.
        mc.level?.players()?.firstOrNull { it.uuid == uuid }?.let { return it.skin }
        if (skinUrl != null) {
            loaded[skinUrl]?.let { return PlayerSkin(it) }
            // add() is true only for the first caller, so each URL is fetched at most once, even
            // across threads. Until the image loads, the default skin is returned.
            if (requested.add(skinUrl)) fetch(skinUrl)
        }
        return DefaultPlayerSkin.get(uuid)
    }

    // A URL that fails to load keeps the default skin; it is not asked for again.
    private fun fetch(url: String) {
        // A malformed URL throws in URI(). It is dropped quietly and stays marked as requested.
        val request = runCatching { HttpRequest.newBuilder(URI(url)).GET().build() }.getOrNull() ?: return
        http.sendAsync(request, HttpResponse.BodyHandlers.ofByteArray()).thenAccept { response ->
            if (response.statusCode() != 200) return@thenAccept
            // A body that does not decode as an image is ignored.
            val image = runCatching { NativeImage.read(ByteArrayInputStream(response.body())) }.getOrNull() ?: return@thenAccept
            // Textures are made on the client thread, which owns the GL context.
            Minecraft.getInstance().execute {
                // The texture id comes from the URL's hash in hex. Two URLs with the same hash get
                // the same id.
                val id = ResourceLocation.fromNamespaceAndPath("cobblemon_smartphone", "player_heads/" + Integer.toHexString(url.hashCode()))
                Minecraft.getInstance().textureManager.register(id, DynamicTexture(image))
                // This is set only after the texture is registered, so skinFor never hands out an
                // unregistered id.
                loaded[url] = id
            }
        }
    }
}
