package com.selvomex.cobblemon_smartphone.social

import com.cobblemon.mod.common.Cobblemon
import com.cobblemon.mod.common.api.pokedex.PokedexEntryProgress
import com.selvomex.cobblemon_smartphone.CobblemonSmartphone
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.server.MinecraftServer
import java.util.UUID

/**
 * Client-facing view of a profile. The raw [SocialProfile] (which contains the followers set)
 * is flattened down to counts so the whole follower list isn't shipped to every client.
 */
data class SocialProfileView(
    val uuid: UUID,
    val name: String,
    val bio: String,
    val favoriteSpecies: String?,
    val favoriteAspects: Set<String>,
    val postCount: Int,
    val followerCount: Int,
    val followingCount: Int,
    val isOnline: Boolean,
    val isFollowedByMe: Boolean,
    /** True if this profile also follows the *viewer* back. */
    val isFollowingMe: Boolean = false,
    /** Textures URL resolved server-side. Null when no skin URL is available. */
    val skinUrl: String? = null,
    /** Status line shown under the name. Empty = no status set. */
    val status: String = "",
    /** Banner pattern key. Empty string = no custom pattern. */
    val bannerType: String = "",
    /** ID of the post currently pinned. 0 = none. */
    val pinnedPostId: Long = 0L,
    /** Snapshot of the up-to 6 Cobblemon party members this profile has flagged as their showcase. */
    val teamShowcase: List<PokemonAttachment> = emptyList(),
    /**
     * The owner's team visibility setting. When it is off and the viewer isn't the owner,
     * [teamShowcase] is empty.
     */
    val showTeam: Boolean = true,
    /** "Acepto interacciones" — owner's master switch for follow / tags / DMs. */
    val acceptInteractions: Boolean = true,
    /** When true, DMs from non-mutual follows are blocked at the server. */
    val dmMutualOnly: Boolean = false,
    /** Number of *unique* species this player has caught (from Cobblemon's PlayerData pokedex).
     *  [of] fills in the live count. */
    val pokedexCaught: Int = 0,
    /** Number of unique species this player has *seen* (encountered at least once, may not own). */
    val pokedexSeen: Int = 0,
    /** Battle wins / losses. */
    val battleWins: Int = 0,
    val battleLosses: Int = 0,
    /** Number of completed trades. */
    val tradesCompleted: Int = 0,
    /** Lifetime shiny catches. */
    val shiniesCaught: Int = 0,
    /** Legendary catches. */
    val legendariesCaught: Int = 0,
    /**
     * Optional cosmetic name shown instead of [name] wherever the UI shows the player's
     * identifier. Empty = no override. [of] blanks it when `social.allowCustomDisplayNames`
     * is off on the server; the wire format always carries the field.
     */
    val displayName: String = ""
) {
    /** UI helper: use this wherever you'd render the player's identifier in the Social app. */
    val effectiveDisplayName: String
        get() = if (displayName.isBlank()) name else displayName

    /**
     * A display name identical to the account name is not counted as custom, even though it is
     * non-blank.
     */
    val hasCustomDisplayName: Boolean get() = displayName.isNotBlank() && displayName != name

    /**
     * True only when each side follows the other: the viewer is in this profile's followers and
     * this profile follows the viewer.
     */
    val isMutualFollow: Boolean get() = isFollowedByMe && isFollowingMe

    /**
     * Field order here is the wire format that decode reads back one for one, so add new fields in
     * the same spot on both sides.
     */
    fun encode(buffer: RegistryFriendlyByteBuf) {
        buffer.writeUUID(uuid)
        buffer.writeUtf(name)
        buffer.writeUtf(bio)
        // Presence flag first so decode knows whether a string follows; null becomes false with
        // nothing after it.
        buffer.writeBoolean(favoriteSpecies != null)
        favoriteSpecies?.let(buffer::writeUtf)
        buffer.writeVarInt(favoriteAspects.size)
        favoriteAspects.forEach(buffer::writeUtf)
        buffer.writeVarInt(postCount)
        buffer.writeVarInt(followerCount)
        buffer.writeVarInt(followingCount)
        buffer.writeBoolean(isOnline)
        buffer.writeBoolean(isFollowedByMe)
        buffer.writeBoolean(isFollowingMe)
        // Same presence-flag pattern as favoriteSpecies: false means no URL string follows.
        buffer.writeBoolean(skinUrl != null)
        skinUrl?.let(buffer::writeUtf)
        buffer.writeUtf(status)
        buffer.writeUtf(bannerType)
        buffer.writeVarLong(pinnedPostId)
        buffer.writeVarInt(teamShowcase.size)
        teamShowcase.forEach { it.encode(buffer) }
        buffer.writeBoolean(showTeam)
        buffer.writeBoolean(acceptInteractions)
        buffer.writeBoolean(dmMutualOnly)
        buffer.writeVarInt(pokedexCaught)
        buffer.writeVarInt(pokedexSeen)
        buffer.writeVarInt(battleWins)
        buffer.writeVarInt(battleLosses)
        buffer.writeVarInt(tradesCompleted)
        buffer.writeVarInt(shiniesCaught)
        buffer.writeVarInt(legendariesCaught)
        // Written with a 64-character cap, matching the limit decode reads with.
        buffer.writeUtf(displayName, 64)
    }

    companion object {
        /**
         * Followers and following are reduced to counts plus two booleans about the viewer, so the
         * sets themselves never leave the server.
         */
        fun of(
            profile: SocialProfile,
            viewerUuid: UUID,
            postCount: Int,
            isOnline: Boolean,
            server: MinecraftServer? = null
        ): SocialProfileView {
            // The owner always sees their own showcase, even with showTeam off.
            val isSelf = viewerUuid == profile.uuid
            // Other viewers get an empty list when showTeam is off, while showTeam itself is still
            // sent so the client can tell hidden from empty.
            val visibleTeam = when {
                isSelf -> profile.teamShowcase.toList()
                profile.showTeam -> profile.teamShowcase.toList()
                else -> emptyList()  // Hidden from other viewers.
            }
            // Counts come live from Cobblemon, not from the stored profile, so they are recomputed
            // every time a view is built.
            val (caught, seen) = resolvePokedexStats(server, profile.uuid)
            // Don't ship `displayName` to viewers when the operator has disabled the feature.
            // Blank string → client falls back to `name`.
            val customNameAllowed = server == null
                || CobblemonSmartphone.config.social.allowCustomDisplayNames
            // Resolve the textures URL on every view build.
            val skin = server?.let { SkinUrlResolver.resolve(it, profile.uuid) }
            // isFollowedByMe checks for the viewer in this profile's followers; isFollowingMe
            // checks for the viewer in its following set.
            return SocialProfileView(
                uuid = profile.uuid,
                name = profile.name,
                bio = profile.bio,
                favoriteSpecies = profile.favoriteSpecies,
                favoriteAspects = profile.favoriteAspects,
                postCount = postCount,
                followerCount = profile.followers.size,
                followingCount = profile.following.size,
                isOnline = isOnline,
                isFollowedByMe = profile.followers.contains(viewerUuid),
                isFollowingMe = profile.following.contains(viewerUuid),
                skinUrl = skin,
                status = profile.status,
                bannerType = profile.bannerType,
                pinnedPostId = profile.pinnedPostId,
                teamShowcase = visibleTeam,
                showTeam = profile.showTeam,
                acceptInteractions = profile.acceptInteractions,
                dmMutualOnly = profile.dmMutualOnly,
                pokedexCaught = caught,
                pokedexSeen = seen,
                battleWins = profile.battleWins,
                battleLosses = profile.battleLosses,
                tradesCompleted = profile.tradesCompleted,
                shiniesCaught = profile.shiniesCaught,
                legendariesCaught = profile.legendariesCaught,
                displayName = if (customNameAllowed) profile.displayName else ""
            )
        }

        /**
         * Pull live Pokédex counters from Cobblemon's PlayerDataManager. Returns (0,0) if the
         * server isn't available or the lookup throws.
         */
        private fun resolvePokedexStats(server: MinecraftServer?, uuid: UUID): Pair<Int, Int> {
            // Without a server there is no player data to query, so both counts are zero.
            if (server == null) return 0 to 0
            return try {
                val manager = Cobblemon.playerDataManager
                val playerData = manager.getPokedexData(uuid)
                // OWNED counts as caught and seen; SEEN counts as seen only.
                var caught = 0
                var seen = 0
                // Each species is counted once. For example, 3 OWNED and 2 SEEN records give
                // caught = 3 and seen = 5.
                for ((_, record) in playerData.speciesRecords) {
                    when (record.knowledge) {
                        // Any other knowledge value adds to neither count.
                        PokedexEntryProgress.OWNED -> { caught++; seen++ }
                        PokedexEntryProgress.SEEN -> seen++
                        else -> {}
                    }
                }
                caught to seen
            } catch (_: Throwable) {
                0 to 0
            }
        }

        /**
         * Must read fields in exactly the order encode writes them; any field added or moved on
         * one side has to be mirrored here.
         */
        fun decode(buffer: RegistryFriendlyByteBuf): SocialProfileView {
            val uuid = buffer.readUUID()
            // Each readUtf cap bounds the string length decode accepts; a longer string fails the
            // read instead of being truncated.
            val name = buffer.readUtf(64)
            val bio = buffer.readUtf(512)
            val favoriteSpecies = if (buffer.readBoolean()) buffer.readUtf(128) else null
            // A negative count is read as zero and any count over 64 is read as 64, so at most 64
            // aspect strings are read; repeated strings collapse in the set.
            val aspectCount = buffer.readVarInt().coerceIn(0, 64)
            val favoriteAspects = (0 until aspectCount).map { buffer.readUtf(64) }.toSet()
            val postCount = buffer.readVarInt()
            val followerCount = buffer.readVarInt()
            val followingCount = buffer.readVarInt()
            val isOnline = buffer.readBoolean()
            val isFollowedByMe = buffer.readBoolean()
            val isFollowingMe = buffer.readBoolean()
            val skinUrl = if (buffer.readBoolean()) buffer.readUtf(512) else null
            val status = buffer.readUtf(128)
            val bannerType = buffer.readUtf(32)
            val pinnedPostId = buffer.readVarLong()
            // Clamped to 0..6, so decode builds at most six showcase entries whatever count
            // arrives.
            val teamCount = buffer.readVarInt().coerceIn(0, SocialProfile.MAX_TEAM_SIZE)
            val teamShowcase = (0 until teamCount).map { PokemonAttachment.decode(buffer) }
            val showTeam = buffer.readBoolean()
            val acceptInteractions = buffer.readBoolean()
            val dmMutualOnly = buffer.readBoolean()
            val pokedexCaught = buffer.readVarInt()
            val pokedexSeen = buffer.readVarInt()
            val battleWins = buffer.readVarInt()
            val battleLosses = buffer.readVarInt()
            val tradesCompleted = buffer.readVarInt()
            val shiniesCaught = buffer.readVarInt()
            val legendariesCaught = buffer.readVarInt()
            // Read last, mirroring the final field encode writes.
            val displayName = buffer.readUtf(64)
            return SocialProfileView(
                uuid, name, bio, favoriteSpecies, favoriteAspects, postCount, followerCount,
                followingCount, isOnline, isFollowedByMe, isFollowingMe, skinUrl,
                status, bannerType, pinnedPostId, teamShowcase, showTeam, acceptInteractions, dmMutualOnly,
                pokedexCaught, pokedexSeen, battleWins, battleLosses, tradesCompleted, shiniesCaught, legendariesCaught,
                displayName
            )
        }
    }
}
