/*
 * Holds one player's social profile and converts it to and from a Minecraft NBT CompoundTag for
 * storage. toNbt always writes the uuid, name, bio, the aspect, follower and following lists and
 * the three boolean flags, but writes most other fields only when they differ from their defaults.
 * fromNbt fills every absent key with the same default the constructor uses, so omitted fields
 * round-trip unchanged. On load the display name is passed through sanitizeDisplayName, while the
 * banner type is read back exactly as it was stored.
 */
package com.selvomex.cobblemon_smartphone.social

import java.util.UUID
import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.ListTag
import net.minecraft.nbt.NbtUtils
import net.minecraft.nbt.StringTag
import net.minecraft.nbt.Tag

/**
 * Represents a player's social profile in the Pokémon community.
 * Stores bio, favorite species, follower/following relationships, and team showcase.
 */
data class SocialProfile(
    val uuid: UUID,
    var name: String,
    var bio: String = "",
    var favoriteSpecies: String? = null,
    var favoriteAspects: Set<String> = emptySet(),
    val followers: MutableSet<UUID> = mutableSetOf(),
    val following: MutableSet<UUID> = mutableSetOf(),

    // === Expanded fields ===
    /** Custom status message — trainer "vibe" text */
    var status: String = "",
    /** Banner color type ("fire", "water", etc.) — empty = unset */
    var bannerType: String = "",
    /** ID of the player's pinned post (0 = none) */
    var pinnedPostId: Long = 0,
    /** Player's team showcase — displayed on their profile */
    val teamShowcase: MutableList<PokemonAttachment> = mutableListOf(),
    /** Whether to show team showcase on profile */
    var showTeam: Boolean = true,
    /** Whether the player accepts interactions */
    var acceptInteractions: Boolean = true,
    /** Opt-in: require mutual follow for incoming DMs */
    var dmMutualOnly: Boolean = false,
    /** Achievement stats */
    var battleWins: Int = 0,
    var battleLosses: Int = 0,
    var tradesCompleted: Int = 0,
    var shiniesCaught: Int = 0,
    var legendariesCaught: Int = 0,
    /** Custom display name (32 char max). Player's username is the fallback. */
    var displayName: String = ""
) {
    /**
     * Holds the size limits, the sanitizers, the NBT key names and the loader.
     */
    companion object {
        /**
         * Both fromNbt and toNbt cut the showcase to this many entries, so a longer in-memory list
         * is never persisted beyond six.
         */
        const val MAX_TEAM_SIZE = 6
        const val MAX_BIO_LENGTH = 150
        const val MAX_STATUS_LENGTH = 40
        /** Max display-name length. */
        const val MAX_DISPLAY_NAME_LENGTH = 32

        /**
         * Allowed banner types. Anything else is sanitized to "".
         */
        val ALLOWED_BANNER_TYPES = setOf(
            "fire", "water", "grass", "electric", "ice", "fighting",
            "poison", "ground", "flying", "psychic", "bug", "rock",
            "ghost", "dragon", "dark", "steel", "fairy", "normal"
        )

        // Colour codes (§X) and control characters are stripped from display names.
        private val FORMATTING_CODE_REGEX = Regex("§.")
        /**
         * Covers U+0000–U+001F and DEL, which includes tab, newline and carriage return, so those
         * are removed before whitespace is collapsed.
         */
        private val CONTROL_CHAR_REGEX = Regex("[\\u0000-\\u001F\\u007F]")
        /**
         * Because control whitespace is already gone, this mostly collapses runs of plain spaces,
         * e.g. "Ash   Ketchum" becomes "Ash Ketchum".
         */
        private val MULTI_SPACE_REGEX = Regex("\\s+")

        /**
         * Normalise an incoming display name:
         *  - strip §X formatting
         *  - strip control chars
         *  - collapse internal whitespace to single spaces
         *  - trim whitespace
         *  - enforce MAX_DISPLAY_NAME_LENGTH
         *
         * Empty/blank input returns "" (the "inherit username" sentinel).
         */
        fun sanitizeDisplayName(raw: String): String = raw
            .replace(FORMATTING_CODE_REGEX, "")
            .replace("§", "")
            .replace(CONTROL_CHAR_REGEX, "")
            .replace(MULTI_SPACE_REGEX, " ")
            .trim()
            .take(MAX_DISPLAY_NAME_LENGTH)

        /** Normalise a banner type: lowercase + whitelist. Unknown → "". */
        fun sanitizeBannerType(raw: String): String {
            // Trimming and lowercasing before the set lookup maps " Fire " to "fire", while "lava"
            // becomes "".
            val trimmed = raw.trim().lowercase()
            return if (trimmed in ALLOWED_BANNER_TYPES) trimmed else ""
        }

        /**
         * These strings are the on-disk field names; renaming one means tags saved under the old
         * name load that field as its default.
         */
        private const val UUID_KEY = "uuid"
        private const val NAME_KEY = "name"
        private const val BIO_KEY = "bio"
        private const val FAVORITE_SPECIES_KEY = "favorite_species"
        private const val FAVORITE_ASPECTS_KEY = "favorite_aspects"
        private const val FOLLOWERS_KEY = "followers"
        private const val FOLLOWING_KEY = "following"

        /**
         * Keys for fields that toNbt may omit; fromNbt substitutes a default for each one that is
         * missing.
         */
        private const val STATUS_KEY = "status"
        private const val BANNER_TYPE_KEY = "banner_type"
        private const val PINNED_POST_KEY = "pinned_post_id"
        private const val TEAM_SHOWCASE_KEY = "team_showcase"
        private const val SHOW_TEAM_KEY = "show_team"
        private const val ACCEPT_INTERACTIONS_KEY = "accept_interactions"
        private const val DM_MUTUAL_ONLY_KEY = "dm_mutual_only"
        private const val BATTLE_WINS_KEY = "battle_wins"
        private const val BATTLE_LOSSES_KEY = "battle_losses"
        private const val TRADES_COMPLETED_KEY = "trades_completed"
        private const val SHINIES_CAUGHT_KEY = "shinies_caught"
        private const val LEGENDARIES_CAUGHT_KEY = "legendaries_caught"
        private const val DISPLAY_NAME_KEY = "display_name"

        /**
         * Returns null only when the uuid is missing; every other missing or mistyped field falls
         * back to a default, so older or partial tags still load.
         */
        fun fromNbt(tag: CompoundTag): SocialProfile? {
            if (!tag.hasUUID(UUID_KEY)) return null
            // Name and bio use getString directly, which yields "" when the key is absent.
            return SocialProfile(
                uuid = tag.getUUID(UUID_KEY),
                name = tag.getString(NAME_KEY),
                bio = tag.getString(BIO_KEY),
                favoriteSpecies = if (tag.contains(FAVORITE_SPECIES_KEY)) tag.getString(FAVORITE_SPECIES_KEY) else null,
                favoriteAspects = if (tag.contains(FAVORITE_ASPECTS_KEY)) {
                    // getList is typed to string entries, and toSet collapses duplicate aspects.
                    val list = tag.getList(FAVORITE_ASPECTS_KEY, Tag.TAG_STRING.toInt())
                    List(list.size) { list.getString(it) }.toSet()
                } else {
                    emptySet()
                },
                followers = if (tag.contains(FOLLOWERS_KEY)) {
                    // Each UUID is stored as an int-array tag; runCatching turns any entry that
                    // loadUUID rejects into null, so one bad entry drops that follower instead of
                    // failing the whole profile.
                    val list = tag.getList(FOLLOWERS_KEY, Tag.TAG_INT_ARRAY.toInt())
                    List(list.size) { runCatching {
                        // The suppression covers the deprecated NbtUtils.loadUUID call.
                        @Suppress("DEPRECATION")
                        NbtUtils.loadUUID(list[it])
                    }.getOrNull() }
                        .filterNotNull().toMutableSet()
                } else {
                    mutableSetOf()
                },
                following = if (tag.contains(FOLLOWING_KEY)) {
                    // Parsed the same way as followers, with unreadable entries silently
                    // discarded.
                    val list = tag.getList(FOLLOWING_KEY, Tag.TAG_INT_ARRAY.toInt())
                    List(list.size) { runCatching {
                        @Suppress("DEPRECATION")
                        NbtUtils.loadUUID(list[it])
                    }.getOrNull() }
                        .filterNotNull().toMutableSet()
                } else {
                    mutableSetOf()
                },
                status = if (tag.contains(STATUS_KEY)) tag.getString(STATUS_KEY) else "",
                bannerType = if (tag.contains(BANNER_TYPE_KEY)) tag.getString(BANNER_TYPE_KEY) else "",
                pinnedPostId = if (tag.contains(PINNED_POST_KEY)) tag.getLong(PINNED_POST_KEY) else 0,
                teamShowcase = if (tag.contains(TEAM_SHOWCASE_KEY)) {
                    // Attachments that PokemonAttachment.fromNbt returns as null are removed
                    // before the cap is applied. For example, if the second of seven stored
                    // entries fails, the other six are all kept.
                    val list = tag.getList(TEAM_SHOWCASE_KEY, Tag.TAG_COMPOUND.toInt())
                    List(list.size) { PokemonAttachment.fromNbt(list.getCompound(it)) }
                        .filterNotNull()
                        .let { it.take(MAX_TEAM_SIZE).toMutableList() }
                } else {
                    mutableListOf()
                },
                showTeam = if (tag.contains(SHOW_TEAM_KEY)) tag.getBoolean(SHOW_TEAM_KEY) else true,
                acceptInteractions = if (tag.contains(ACCEPT_INTERACTIONS_KEY)) tag.getBoolean(ACCEPT_INTERACTIONS_KEY) else true,
                dmMutualOnly = if (tag.contains(DM_MUTUAL_ONLY_KEY)) tag.getBoolean(DM_MUTUAL_ONLY_KEY) else false,
                battleWins = if (tag.contains(BATTLE_WINS_KEY)) tag.getInt(BATTLE_WINS_KEY) else 0,
                battleLosses = if (tag.contains(BATTLE_LOSSES_KEY)) tag.getInt(BATTLE_LOSSES_KEY) else 0,
                tradesCompleted = if (tag.contains(TRADES_COMPLETED_KEY)) tag.getInt(TRADES_COMPLETED_KEY) else 0,
                shiniesCaught = if (tag.contains(SHINIES_CAUGHT_KEY)) tag.getInt(SHINIES_CAUGHT_KEY) else 0,
                legendariesCaught = if (tag.contains(LEGENDARIES_CAUGHT_KEY)) tag.getInt(LEGENDARIES_CAUGHT_KEY) else 0,
                displayName = if (tag.contains(DISPLAY_NAME_KEY)) sanitizeDisplayName(tag.getString(DISPLAY_NAME_KEY)) else ""
            )
        }
    }

    /**
     * Name shown to other players. Falls back to [name] (Minecraft username)
     * when the user hasn't set an override.
     */
    fun getEffectiveDisplayName(): String = displayName.ifBlank { name }

    /** True when the player has picked a display name that's different from their username. */
    val hasCustomDisplayName: Boolean
        get() = displayName.isNotBlank() && displayName != name

    /**
     * Builds a fresh tag on each call. The boolean flags are written unconditionally, and the
     * counters and optional strings only when non-default, which matches the defaults used by
     * fromNbt.
     */
    fun toNbt(): CompoundTag {
        val tag = CompoundTag()
        tag.putUUID(UUID_KEY, uuid)
        tag.putString(NAME_KEY, name)
        tag.putString(BIO_KEY, bio)
        // The key is left out entirely for null, so a null species comes back as null rather than
        // "".
        if (favoriteSpecies != null) {
            tag.putString(FAVORITE_SPECIES_KEY, favoriteSpecies!!)
        }
        // The aspects list is written even when empty; fromNbt then reads it as an empty set.
        val aspectsList = ListTag()
        favoriteAspects.forEach { aspect ->
            aspectsList.add(StringTag.valueOf(aspect))
        }
        tag.put(FAVORITE_ASPECTS_KEY, aspectsList)

        // Each follower becomes an int-array UUID tag via createUUID, the form fromNbt reads back
        // with loadUUID.
        val followersList = ListTag()
        followers.forEach { followerUuid ->
            followersList.add(NbtUtils.createUUID(followerUuid))
        }
        tag.put(FOLLOWERS_KEY, followersList)

        // Encoded exactly like followers.
        val followingList = ListTag()
        following.forEach { followingUuid ->
            followingList.add(NbtUtils.createUUID(followingUuid))
        }
        tag.put(FOLLOWING_KEY, followingList)

        // Expanded fields
        if (status.isNotEmpty()) tag.putString(STATUS_KEY, status)
        // Written without passing through sanitizeBannerType, so any value held in memory is
        // persisted as is.
        if (bannerType.isNotEmpty()) tag.putString(BANNER_TYPE_KEY, bannerType)
        // Only positive IDs are stored; zero or a negative ID is omitted and reads back as 0.
        if (pinnedPostId > 0) tag.putLong(PINNED_POST_KEY, pinnedPostId)
        if (teamShowcase.isNotEmpty()) {
            val teamList = ListTag()
            // Only the first MAX_TEAM_SIZE attachments are serialized; the in-memory list itself
            // is left unchanged.
            teamShowcase.take(MAX_TEAM_SIZE).forEach { teamList.add(it.toNbt()) }
            tag.put(TEAM_SHOWCASE_KEY, teamList)
        }
        // Always written, so a stored false is kept instead of reverting to the true default on
        // load.
        tag.putBoolean(SHOW_TEAM_KEY, showTeam)
        tag.putBoolean(ACCEPT_INTERACTIONS_KEY, acceptInteractions)
        tag.putBoolean(DM_MUTUAL_ONLY_KEY, dmMutualOnly)
        // Each counter is stored only when positive; zero or negative counts are omitted and load
        // back as 0.
        if (battleWins > 0) tag.putInt(BATTLE_WINS_KEY, battleWins)
        if (battleLosses > 0) tag.putInt(BATTLE_LOSSES_KEY, battleLosses)
        if (tradesCompleted > 0) tag.putInt(TRADES_COMPLETED_KEY, tradesCompleted)
        if (shiniesCaught > 0) tag.putInt(SHINIES_CAUGHT_KEY, shiniesCaught)
        if (legendariesCaught > 0) tag.putInt(LEGENDARIES_CAUGHT_KEY, legendariesCaught)
        // Saved exactly as held in memory but sanitized on load, so a stored name over 32
        // characters, or one containing § codes, comes back shortened or stripped.
        if (displayName.isNotEmpty()) tag.putString(DISPLAY_NAME_KEY, displayName)

        return tag
    }
}
