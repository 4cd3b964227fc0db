package com.selvomex.cobblemon_smartphone.social

import com.google.gson.JsonParser
import com.mojang.authlib.GameProfile
import com.mojang.authlib.properties.Property
import net.minecraft.server.MinecraftServer
import java.util.Base64
import java.util.UUID
import kotlin.text.Charsets

/**
 * Resolves a player UUID to the URL of the Mojang skin texture, using the
 * server's standard profile cache and the game profile textures property. Returns null when
 * the player is unknown or the skin cannot be decoded.
 */
object SkinUrlResolver {

    fun resolve(server: MinecraftServer, uuid: UUID): String? {
        // An online player's profile is used first; the cache is only consulted for players not
        // currently connected.
        val online = server.playerList.getPlayer(uuid)?.gameProfile
        if (online != null) {
            return extractSkinUrl(online)
        }
        // A missing profile cache, or no cached entry for this UUID, yields null rather than an
        // error.
        val cached = server.profileCache?.get(uuid)?.orElse(null) ?: return null
        return extractSkinUrl(cached)
    }

    fun extractSkinUrl(profile: GameProfile): String? {
        // GameProfile.properties is a PropertyMap (a multimap).
        val textures: Property = profile.properties.get("textures")?.firstOrNull() ?: return null
        // Malformed Base64, non-JSON text or a non-object root all throw here and collapse to
        // null.
        return try {
            val decoded = String(Base64.getDecoder().decode(textures.value()), Charsets.UTF_8)
            val json = JsonParser.parseString(decoded).asJsonObject
            json.getAsJsonObject("textures")
                ?.getAsJsonObject("SKIN")
                ?.get("url")
                ?.asString
        } catch (e: Exception) {
            null
        }
    }
}
