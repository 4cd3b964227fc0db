/*
 * Server handler that applies a player's profile edits: text and toggle settings, then the
 * favorite Pokemon, then the team showcase, and finally sends the player their own refreshed
 * profile. It runs on the server thread behind the social feature flag and the UPDATE_PROFILE rate
 * limit. The favorite and showcase fields are small integer codes that choose between set, clear
 * and leave unchanged.
 */
package com.selvomex.cobblemon_smartphone.network.handler

import com.cobblemon.mod.common.api.net.ServerNetworkPacketHandler
import com.cobblemon.mod.common.util.party
import com.selvomex.cobblemon_smartphone.CobblemonSmartphone
import com.selvomex.cobblemon_smartphone.network.SocialRequestLimiter
import com.selvomex.cobblemon_smartphone.network.packet.UpdateProfilePacket
import com.selvomex.cobblemon_smartphone.social.PokemonAttachment
import com.selvomex.cobblemon_smartphone.social.SocialData
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerPlayer

object UpdateProfileHandler : ServerNetworkPacketHandler<UpdateProfilePacket> {
    override fun handle(packet: UpdateProfilePacket, server: MinecraftServer, player: ServerPlayer) {
        server.execute {
            if (!CobblemonSmartphone.config.features.enableSocial) return@execute
            if (!SocialRequestLimiter.allow(player.uuid, SocialRequestLimiter.Action.UPDATE_PROFILE)) return@execute

            val data = SocialData.get(server)
            val playerName = player.gameProfile.name
            // When custom display names are disabled, the client's displayName is discarded and
            // null is passed in its place.
            val nextDisplayName = if (CobblemonSmartphone.config.social.allowCustomDisplayNames) {
                packet.displayName
            } else {
                null
            }

            data.updateProfileSettings(
                playerUuid = player.uuid,
                playerName = playerName,
                bio = packet.bio,
                status = packet.status,
                bannerType = packet.bannerType,
                showTeam = packet.showTeam,
                acceptInteractions = packet.acceptInteractions,
                dmMutualOnly = packet.dmMutualOnly,
                displayName = nextDisplayName
            )

            // Favorite Pokemon
            if (packet.favoritePartySlot in 0..5) {
                // Slots 0..5 read the Pokemon from the server-side party, so the species and
                // aspects come from the server, not the client. An empty slot leaves the favorite
                // unchanged, as does any code other than 0..5 or -2.
                val pokemon = player.party().get(packet.favoritePartySlot)
                if (pokemon != null) {
                    data.setFavoritePokemon(
                        playerUuid = player.uuid,
                        playerName = playerName,
                        pokemonSpecies = pokemon.species.resourceIdentifier.toString(),
                        pokemonAspects = pokemon.aspects
                    )
                }
            } else if (packet.favoritePartySlot == -2) {
                // Code -2 clears the favorite by passing a null species and an empty aspect set.
                data.setFavoritePokemon(player.uuid, playerName, null, emptySet())
            }

            // Team Showcase Sync
            if (packet.syncTeamAction == 1) {
                // Code 1 snapshots the current party and skips empty slots, so a party with
                // Pokemon only in slots 0 and 3 yields a two-entry list. Code -1 clears the
                // showcase, and any other value leaves it untouched.
                val team = (0..5).mapNotNull { slot ->
                    player.party().get(slot)?.let { PokemonAttachment.fromPokemon(it) }
                }
                data.setTeamShowcase(player.uuid, playerName, team)
            } else if (packet.syncTeamAction == -1) {
                data.setTeamShowcase(player.uuid, playerName, emptyList())
            }

            // This is always sent after the edits, even if no field changed, so the client sees
            // the stored result.
            RequestProfileHandler.sendProfileResponse(server, player, player.uuid)
        }
    }
}
