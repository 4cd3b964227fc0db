/*
 * Keeps the whole social state in memory as maps and lists, and writes it as one NBT compound
 * through SavedData. get(server) loads or creates the single instance kept in the overworld's data
 * storage. Callers change state only through methods that clean text, enforce size caps, hand out
 * ids and call setDirty, so the next world save includes the change. profileOf is the shared step
 * that creates a profile and refreshes its name whenever a player acts. The id counters only grow,
 * and load raises them past every id it reads back.
 */
package com.selvomex.cobblemon_smartphone.social

import net.minecraft.core.HolderLookup
import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.ListTag
import net.minecraft.nbt.NbtUtils
import net.minecraft.nbt.Tag
import net.minecraft.server.MinecraftServer
import net.minecraft.world.level.saveddata.SavedData
import java.util.UUID

/**
 * The server's social network, saved with the world (on the overworld, like the calendar):
 * profiles and follows, posts with their likes, comments and polls, notifications, reports, DM
 * threads, each player's muted players and notification preferences, the post bans and the id
 * counters. Every change marks the data dirty; it runs on the server thread.
 */
class SocialData : SavedData() {
    /**
     * LinkedHashMap keeps insertion order, so allProfiles, profileByName and the saved list follow
     * the order in which profiles were first created.
     */
    private val profiles = LinkedHashMap<UUID, SocialProfile>()
    /** Oldest first; ids rise with time. */
    private val posts = mutableListOf<SocialPost>()
    /**
     * Holds every player's notifications in one list, in creation order. A single player's
     * notifications are filtered out of it by targetUuid.
     */
    private val notifications = mutableListOf<SocialNotification>()
    private val reports = mutableListOf<SocialReport>()
    /**
     * Holds one thread per pair of players. The thread is found through ThreadKey.of of the two
     * UUIDs and keeps insertion order when saved.
     */
    private val threads = LinkedHashMap<ThreadKey, DmThread>()
    /**
     * Maps a player to the set of players they muted. setMuted removes an owner whose set becomes
     * empty.
     */
    private val muted = HashMap<UUID, MutableSet<UUID>>()
    /**
     * Holds only players who have set preferences; everyone else reads
     * SocialNotificationPrefs.DEFAULT through notificationPrefs.
     */
    private val prefs = HashMap<UUID, SocialNotificationPrefs>()
    private val postBans = mutableSetOf<UUID>()
    /**
     * Every counter starts at 1 and is post-incremented as ids are handed out, so no stored entity
     * ever has id 0. markNotificationRead and the pin code rely on 0 meaning "all" or "none".
     */
    private var nextPostId = 1L
    private var nextCommentId = 1L
    private var nextNotificationId = 1L
    private var nextReportId = 1L
    private var nextMessageId = 1L

    // ---- Profiles -------------------------------------------------------------------------

    fun findProfile(uuid: UUID): SocialProfile? = profiles[uuid]

    /** The stored profile, made (with no name yet) when there is none. */
    fun profileFor(uuid: UUID): SocialProfile = profiles.getOrPut(uuid) { setDirty(); SocialProfile(uuid, "") }

    /**
     * A linear, case-insensitive scan. If two profiles differ only in letter case, the one created
     * first is returned.
     */
    fun profileByName(name: String): SocialProfile? = profiles.values.firstOrNull { it.name.equals(name, ignoreCase = true) }

    /**
     * toList returns a snapshot, so callers can iterate over it while profiles are being added.
     */
    fun allProfiles(): Iterable<SocialProfile> = profiles.values.toList()

    /** The profile of a player acting now, with their current name. */
    private fun profileOf(uuid: UUID, name: String): SocialProfile {
        // Goes through profileFor, so any action creates the profile if it is missing. A blank
        // name never overwrites a stored one.
        val profile = profileFor(uuid)
        if (name.isNotBlank() && profile.name != name) {
            profile.name = name
            setDirty()
        }
        return profile
    }

    /**
     * Both directions must appear in the following sets. A missing profile on either side gives
     * false.
     */
    fun isMutualFollow(a: UUID, b: UUID): Boolean =
        profiles[a]?.following?.contains(b) == true && profiles[b]?.following?.contains(a) == true

    /** Follows or unfollows; true when [followerUuid] now follows [targetUuid]. */
    fun toggleFollow(followerUuid: UUID, followerName: String, targetUuid: UUID, targetName: String): Boolean {
        // A player cannot follow themself; the call returns false, meaning "not following".
        if (followerUuid == targetUuid) return false
        val follower = profileOf(followerUuid, followerName)
        val target = profileOf(targetUuid, targetName)
        // The choice is made from target.followers, and both sets are changed together. A first
        // call returns true, and an identical second call undoes it and returns false.
        val nowFollowing = followerUuid !in target.followers
        if (nowFollowing) {
            follower.following.add(targetUuid)
            target.followers.add(followerUuid)
        } else {
            follower.following.remove(targetUuid)
            target.followers.remove(followerUuid)
        }
        setDirty()
        return nowFollowing
    }

    /** Bio and status are cut to their limits; a null display name clears it. */
    fun updateProfileSettings(
        playerUuid: UUID,
        playerName: String,
        bio: String,
        status: String,
        bannerType: String,
        showTeam: Boolean,
        acceptInteractions: Boolean,
        dmMutualOnly: Boolean,
        displayName: String?,
    ) {
        // Every setting is overwritten on each call, and the profile is created or renamed first.
        val profile = profileOf(playerUuid, playerName)
        profile.bio = cleanText(bio).take(SocialProfile.MAX_BIO_LENGTH)
        // Line breaks in the status become spaces before the length cut, so the status stays on
        // one line; the bio keeps its line breaks.
        profile.status = cleanText(status).replace('\n', ' ').take(SocialProfile.MAX_STATUS_LENGTH)
        profile.bannerType = SocialProfile.sanitizeBannerType(bannerType)
        profile.showTeam = showTeam
        profile.acceptInteractions = acceptInteractions
        profile.dmMutualOnly = dmMutualOnly
        // A null display name, or one the sanitizer reduces to nothing, is stored as "".
        // resolveDisplayName and summarize treat that as "no custom name".
        profile.displayName = displayName?.let { SocialProfile.sanitizeDisplayName(it) }.orEmpty()
        setDirty()
    }

    fun setFavoritePokemon(playerUuid: UUID, playerName: String, pokemonSpecies: String?, pokemonAspects: Set<String>) {
        val profile = profileOf(playerUuid, playerName)
        profile.favoriteSpecies = pokemonSpecies
        // A null species also clears the aspects, so no stale aspects stay with an empty
        // favourite.
        profile.favoriteAspects = if (pokemonSpecies == null) emptySet() else pokemonAspects.toSet()
        setDirty()
    }

    fun setTeamShowcase(playerUuid: UUID, playerName: String, team: List<PokemonAttachment>) {
        val profile = profileOf(playerUuid, playerName)
        profile.teamShowcase.clear()
        // Replaces the whole showcase. Entries past MAX_TEAM_SIZE are dropped without an error.
        profile.teamShowcase.addAll(team.take(SocialProfile.MAX_TEAM_SIZE))
        setDirty()
    }

    // ---- Stats ------------------------------------------------------------------------------

    fun recordCapture(uuid: UUID, name: String, isShiny: Boolean, isLegendary: Boolean) {
        // The two counters are independent, so a shiny legendary raises both. A call with both
        // flags false still creates or renames the profile and marks the data dirty.
        val profile = profileOf(uuid, name)
        if (isShiny) profile.shiniesCaught++
        if (isLegendary) profile.legendariesCaught++
        setDirty()
    }

    fun recordBattleResult(winnerUuid: UUID, winnerName: String, loserUuid: UUID, loserName: String) {
        // Each side's profile is created or renamed before its win or loss counter rises.
        profileOf(winnerUuid, winnerName).battleWins++
        profileOf(loserUuid, loserName).battleLosses++
        setDirty()
    }

    fun recordTrade(uuid1: UUID, name1: String, uuid2: UUID, name2: String) {
        // Each player's profile is refreshed and gets one more completed trade.
        profileOf(uuid1, name1).tradesCompleted++
        profileOf(uuid2, name2).tradesCompleted++
        setDirty()
    }

    // ---- Notifications ----------------------------------------------------------------------

    /**
     * Stores a notification for [target]; null when the target's preferences turn that type off
     * or the target has muted [actor]. Each player keeps the newest [MAX_NOTIFICATIONS] only.
     */
    fun addNotification(
        target: UUID,
        actor: UUID,
        actorName: String,
        type: SocialNotificationType,
        referenceId: Long = 0,
        message: String = "",
    ): SocialNotification? {
        // Both filters run before an id is taken, so a refused notification uses up no id.
        if (!notificationPrefs(target).allowsNotification(type)) return null
        if (isMuted(target, actor)) return null
        val notif = SocialNotification(
            id = nextNotificationId++, targetUuid = target, actorUuid = actor, actorName = actorName,
            type = type, referenceId = referenceId, message = message, timestamp = System.currentTimeMillis(),
        )
        // After the add, only this target's own entries are trimmed, oldest first. With 100 stored
        // for a player, the 101st removes that player's oldest one and leaves other players
        // untouched.
        notifications.add(notif)
        val own = notifications.filter { it.targetUuid == target }
        if (own.size > MAX_NOTIFICATIONS) notifications.removeAll(own.take(own.size - MAX_NOTIFICATIONS).toSet())
        setDirty()
        return notif
    }

    /** Newest first. */
    fun notificationsFor(uuid: UUID): List<SocialNotification> = notifications.filter { it.targetUuid == uuid }.asReversed()

    /** Marks one of [uuid]'s notifications read, or all of them when [id] is 0; true on a change. */
    fun markNotificationRead(uuid: UUID, id: Long): Boolean {
        // An id of 0 matches every unread notification of uuid, because no notification is ever
        // given id 0. Notifications that are already read never count as a change.
        var changed = false
        for (n in notifications) {
            if (n.targetUuid == uuid && !n.read && (id == 0L || n.id == id)) {
                n.read = true
                changed = true
            }
        }
        if (changed) setDirty()
        return changed
    }

    /**
     * A player with no stored preferences gets SocialNotificationPrefs.DEFAULT.
     */
    fun notificationPrefs(uuid: UUID): SocialNotificationPrefs = prefs[uuid] ?: SocialNotificationPrefs.DEFAULT

    fun setNotificationPrefs(uuid: UUID, value: SocialNotificationPrefs) {
        // Stored even when equal to the default, so the player gets an entry under "prefs" in the
        // save.
        prefs[uuid] = value
        setDirty()
    }

    // ---- Mutes and bans ---------------------------------------------------------------------

    fun mutedBy(uuid: UUID): Set<UUID> = muted[uuid].orEmpty().toSet()

    /**
     * Direction matters: isMuted(a, b) asks whether a has muted b.
     */
    fun isMuted(uuid: UUID, target: UUID): Boolean = muted[uuid]?.contains(target) == true

    /** True when the muted state changed. A player cannot mute themself. */
    fun setMuted(uuid: UUID, target: UUID, mute: Boolean): Boolean {
        if (uuid == target) return false
        // getOrPut can create an empty set, for example when unmuting someone who was never muted;
        // the isEmpty check below removes it again.
        val set = muted.getOrPut(uuid) { mutableSetOf() }
        val changed = if (mute) set.add(target) else set.remove(target)
        if (set.isEmpty()) muted.remove(uuid)
        if (changed) setDirty()
        return changed
    }

    fun isPostBanned(uuid: UUID): Boolean = uuid in postBans

    fun setPostBanned(uuid: UUID, banned: Boolean) {
        // Set add and remove report whether the set changed, so the data is marked dirty only on a
        // real change.
        if (if (banned) postBans.add(uuid) else postBans.remove(uuid)) setDirty()
    }

    // ---- Posts ------------------------------------------------------------------------------

    /** Every post, newest first; with a [viewer], without the posts of players they muted. */
    fun feed(viewer: UUID? = null): List<SocialPost> {
        // A null viewer, or a viewer with no mutes, hides nothing.
        val hidden = viewer?.let { muted[it] }.orEmpty()
        // asReversed walks the list backwards, which gives newest first because posts are kept
        // oldest first. filter then builds a new list.
        return posts.asReversed().filter { it.authorUuid !in hidden }
    }

    /**
     * A linear search over at most MAX_POSTS entries.
     */
    fun postById(id: Long): SocialPost? = posts.firstOrNull { it.id == id }

    /**
     * Stores a post; null when it has nothing to show. A poll needs a question and
     * [MIN_POLL_OPTIONS]..[MAX_POLL_OPTIONS] non-blank options. Past [MAX_POSTS] the oldest go.
     */
    fun addPost(
        authorUuid: UUID,
        authorName: String,
        text: String,
        attachment: PokemonAttachment?,
        photo: SocialPhotoRef? = null,
        poll: SocialPoll? = null,
    ): SocialPost? {
        val clean = cleanText(text)
        val cleanPoll = poll?.let { p ->
            val options = p.options.map { cleanText(it).take(MAX_POLL_OPTION_LENGTH) }.filter { it.isNotBlank() }
            val question = cleanText(p.question).take(MAX_POLL_QUESTION_LENGTH)
            // let is inline, so this return leaves addPost itself. An invalid poll rejects the
            // whole post, even if the post has text. For example, a poll with only one non-blank
            // option gives null.
            if (question.isBlank() || options.size !in MIN_POLL_OPTIONS..MAX_POLL_OPTIONS) return null
            SocialPoll(question, options)
        }
        // A post needs at least one of these: non-blank text, an attachment, a photo or a valid
        // poll.
        if (clean.isBlank() && attachment == null && photo == null && cleanPoll == null) return null
        // Called only for its effect of creating or renaming the author's profile.
        profileOf(authorUuid, authorName)
        val post = SocialPost(
            id = nextPostId++, authorUuid = authorUuid, authorName = authorName, text = clean,
            timestamp = System.currentTimeMillis(), attachment = attachment, photo = photo, poll = cleanPoll,
        )
        posts.add(post)
        // Goes through removePost, so a pin on a dropped post is cleared too. With MAX_POSTS
        // stored, each new post drops the single oldest post.
        while (posts.size > MAX_POSTS) removePost(posts.first().id)
        setDirty()
        return post
    }

    /** Removes a post (and its pin); null when there was none. */
    fun removePost(postId: Long): SocialPost? {
        val post = postById(postId) ?: return null
        posts.remove(post)
        // A pinnedPostId of 0 means no pin; post ids start at 1.
        profiles[post.authorUuid]?.let { if (it.pinnedPostId == postId) it.pinnedPostId = 0 }
        setDirty()
        return post
    }

    /** True when the like state changed. */
    fun setLike(postId: Long, uuid: UUID, liked: Boolean): Boolean {
        val post = postById(postId) ?: return false
        // likes is a set, so liking twice, or unliking a post that was never liked, is no change
        // and returns false.
        val changed = if (liked) post.likes.add(uuid) else post.likes.remove(uuid)
        if (changed) setDirty()
        return changed
    }

    /** True when the vote changed (see [SocialPoll.vote]). */
    fun votePoll(postId: Long, voter: UUID, optionIndex: Int): Boolean {
        // A missing post, or a post without a poll, gives false.
        val poll = postById(postId)?.poll ?: return false
        val changed = poll.vote(voter, optionIndex)
        if (changed) setDirty()
        return changed
    }

    /**
     * Pins [postId] on [uuid]'s profile, or unpins it when it is the pinned one. The new pinned
     * state, or null when the post is not theirs.
     */
    fun togglePin(uuid: UUID, postId: Long): Boolean? {
        // Only the post's author can pin it; anyone else gets null.
        val post = postById(postId)?.takeIf { it.authorUuid == uuid } ?: return null
        val profile = profileOf(uuid, post.authorName)
        // Pinning the pinned post again unpins it. Pinning a different post replaces the old pin,
        // so a profile has at most one pin.
        profile.pinnedPostId = if (profile.pinnedPostId == postId) 0 else postId
        setDirty()
        return profile.pinnedPostId == postId
    }

    // ---- Comments ---------------------------------------------------------------------------

    /** Appends to the post's own comment list; null when the post is gone or full. */
    fun addComment(postId: Long, authorUuid: UUID, authorName: String, text: String): SocialComment? {
        val post = postById(postId) ?: return null
        val clean = cleanText(text)
        // Checks run before an id is taken. A post holding MAX_COMMENTS_PER_POST comments refuses
        // new ones rather than dropping old ones.
        if (clean.isBlank() || post.comments.size >= MAX_COMMENTS_PER_POST) return null
        val comment = SocialComment(nextCommentId++, postId, authorUuid, authorName, clean, System.currentTimeMillis())
        post.comments.add(comment)
        setDirty()
        return comment
    }

    fun removeComment(postId: Long, commentId: Long): Boolean {
        // A missing post and a missing comment both give false.
        val removed = postById(postId)?.comments?.removeIf { it.id == commentId } == true
        if (removed) setDirty()
        return removed
    }

    /**
     * Scans the comments of every post and returns the first match, or null.
     */
    fun commentById(id: Long): SocialComment? = posts.firstNotNullOfOrNull { p -> p.comments.firstOrNull { it.id == id } }

    // ---- Reports ----------------------------------------------------------------------------

    /** Null when the reporter already reported that target. Past [MAX_REPORTS] the oldest go. */
    fun addReport(
        targetType: ReportTargetType,
        targetId: Long,
        reporterUuid: UUID,
        reporterName: String,
        targetAuthorUuid: UUID,
        reason: String,
    ): SocialReport? {
        // A report is a duplicate only when type, target id and reporter all match. Another
        // reporter may report the same target.
        if (reports.any { it.targetType == targetType && it.targetId == targetId && it.reporterUuid == reporterUuid }) return null
        val report = SocialReport(
            nextReportId++, targetType, targetId, reporterUuid, reporterName, targetAuthorUuid,
            cleanText(reason).take(MAX_REASON_LENGTH), System.currentTimeMillis(),
        )
        reports.add(report)
        // Reports are kept in creation order, so the oldest are dropped first.
        while (reports.size > MAX_REPORTS) reports.removeAt(0)
        setDirty()
        return report
    }

    // ---- Direct messages --------------------------------------------------------------------

    internal fun thread(key: ThreadKey): DmThread? = threads[key]

    /** [uuid]'s threads, the most recent first. */
    internal fun threadsFor(uuid: UUID): List<DmThread> =
        threads.values.filter { it.key.involves(uuid) && it.messages.isNotEmpty() }.sortedByDescending { it.messages.last().id }

    /**
     * Stores a message from [senderUuid] to [targetUuid]; null when it has nothing to show. The
     * sender has read it. Each thread keeps its newest [MAX_MESSAGES_PER_THREAD] messages.
     */
    fun sendDm(
        senderUuid: UUID,
        senderName: String,
        targetUuid: UUID,
        targetName: String,
        text: String,
        attachment: PokemonAttachment? = null,
        photo: SocialPhotoRef? = null,
    ): DmMessage? {
        // Blank text is stored as "" when an attachment or photo carries the message.
        val clean = cleanText(text)
        if (clean.isBlank() && attachment == null && photo == null) return null
        val key = ThreadKey.of(senderUuid, targetUuid)
        // The thread is made on the first message. Names are remembered only when they are not
        // blank, and they keep the last non-blank name each player sent or received under.
        val thread = threads.getOrPut(key) { DmThread(key) }
        thread.rememberName(senderUuid, senderName)
        thread.rememberName(targetUuid, targetName)
        val message = DmMessage(nextMessageId++, senderUuid, clean, System.currentTimeMillis(), attachment, photo)
        thread.messages.add(message)
        // The oldest messages are trimmed. Message ids keep rising across trims, so the stored
        // last-read ids stay comparable.
        while (thread.messages.size > MAX_MESSAGES_PER_THREAD) thread.messages.removeAt(0)
        // Moves the sender's last-read id up to this message. unreadFor also skips a player's own
        // messages.
        thread.markRead(senderUuid)
        setDirty()
        return message
    }

    /** True when [uuid] had unread messages from [other]. */
    fun markThreadRead(uuid: UUID, other: UUID): Boolean {
        // A missing thread gives false, and no thread is created.
        val changed = threads[ThreadKey.of(uuid, other)]?.markRead(uuid) == true
        if (changed) setDirty()
        return changed
    }

    /** Unread messages from [other]; a muted player's messages arrive but never count as unread. */
    fun unreadCount(uuid: UUID, other: UUID): Int = threads[ThreadKey.of(uuid, other)]?.let { unreadIn(it, uuid) } ?: 0

    /**
     * Sums over every thread that involves uuid, including empty ones; muted partners add 0.
     */
    fun unreadTotal(uuid: UUID): Int = threads.values.filter { it.key.involves(uuid) }.sumOf { unreadIn(it, uuid) }

    /**
     * Muting only hides the count. The messages stay in the thread, and markRead still records
     * them as read.
     */
    private fun unreadIn(thread: DmThread, uuid: UUID): Int = if (isMuted(uuid, thread.key.other(uuid))) 0 else thread.unreadFor(uuid)

    /** [other]'s custom display name when allowed and set, else [fallbackName]. */
    fun resolveDisplayName(uuid: UUID, fallbackName: String, allowCustom: Boolean): String {
        // With allowCustom off, custom names are ignored entirely. A blank custom name falls back
        // to fallbackName.
        val custom = if (allowCustom) profiles[uuid]?.displayName.orEmpty() else ""
        return custom.ifBlank { fallbackName }
    }

    /** The DM list line of [viewer]'s thread with [otherUuid]; null when there is no thread. */
    fun threadSummary(viewer: UUID, otherUuid: UUID, server: MinecraftServer?, allowCustom: Boolean): DmThreadSummary? =
        threads[ThreadKey.of(viewer, otherUuid)]?.let { summarize(it, viewer, server, allowCustom) }

    internal fun summarize(thread: DmThread, viewer: UUID, server: MinecraftServer?, allowCustom: Boolean): DmThreadSummary {
        // When the viewer is not part of the thread, the summary describes key.first.
        val other = if (thread.key.involves(viewer)) thread.key.other(viewer) else thread.key.first
        val last = thread.messages.lastOrNull()
        // The name is chosen in this order: the online player's current name, the stored profile
        // name, the name remembered in the thread, and finally the first 8 characters of the UUID
        // string.
        val name = server?.playerList?.getPlayer(other)?.gameProfile?.name
            ?: profiles[other]?.name?.takeIf { it.isNotBlank() }
            ?: thread.displayNameOf(other)
            ?: other.toString().take(8)
        // The preview prefers text, then a photo marker, then the attachment's species without its
        // namespace. For example, "cobblemon:pikachu" shows as "★ pikachu". A message with none of
        // these gives "".
        val preview = when {
            last == null -> ""
            last.text.isNotBlank() -> last.text
            last.photo != null -> "📷"
            else -> last.attachment?.let { "★ " + it.species.substringAfter(':') }.orEmpty()
        }
        // The preview is flattened to one line and cut to PREVIEW_LENGTH. With a null server, no
        // skin URL is resolved, and the name comes from stored data only.
        return DmThreadSummary(
            otherUuid = other,
            otherName = name,
            otherDisplayName = if (allowCustom) profiles[other]?.displayName.orEmpty() else "",
            skinUrl = server?.let { SkinUrlResolver.resolve(it, other) },
            preview = preview.replace('\n', ' ').take(PREVIEW_LENGTH),
            lastTimestamp = thread.lastTimestamp,
            unreadCount = unreadIn(thread, viewer),
        )
    }

    // ---- Persistence ------------------------------------------------------------------------

    override fun save(tag: CompoundTag, registries: HolderLookup.Provider): CompoundTag {
        // Each collection is written in its in-memory order. load restores posts by sorting them
        // by id.
        tag.put("profiles", ListTag().apply { profiles.values.forEach { add(it.toNbt()) } })
        tag.put("posts", ListTag().apply { posts.forEach { add(it.toNbt()) } })
        tag.put("notifications", ListTag().apply { notifications.forEach { add(it.toNbt()) } })
        tag.put("reports", ListTag().apply { reports.forEach { add(it.toNbt()) } })
        tag.put("threads", ListTag().apply { threads.values.forEach { add(it.toNbt()) } })
        tag.put("muted", CompoundTag().apply {
            // Each owner's muted set is stored under the owner's UUID string, as a list of UUIDs
            // that NbtUtils encodes as int arrays.
            muted.forEach { (k, v) -> put(k.toString(), ListTag().apply { v.forEach { add(NbtUtils.createUUID(it)) } }) }
        })
        // Preferences are stored as their bitmask ints and read back through
        // SocialNotificationPrefs.fromBitmask.
        tag.put("prefs", CompoundTag().apply { prefs.forEach { (k, v) -> putInt(k.toString(), v.toBitmask()) } })
        tag.put("post_bans", ListTag().apply { postBans.forEach { add(NbtUtils.createUUID(it)) } })
        // The counters are saved because entries that were trimmed away are not stored. Without
        // the counters, load could only rebuild them from the ids that remain.
        tag.putLong("next_post_id", nextPostId)
        tag.putLong("next_comment_id", nextCommentId)
        tag.putLong("next_notification_id", nextNotificationId)
        tag.putLong("next_report_id", nextReportId)
        tag.putLong("next_message_id", nextMessageId)
        return tag
    }

    companion object {
        const val NAME = "cobblemon_smartphone_social"
        /**
         * These caps are enforced by the add and send methods when new entries come in; load does
         * not apply them.
         */
        const val MAX_POSTS = 2000
        const val MAX_COMMENTS_PER_POST = 200
        const val MAX_NOTIFICATIONS = 100
        const val MAX_REPORTS = 1000
        const val MAX_MESSAGES_PER_THREAD = 500
        const val MIN_POLL_OPTIONS = 2
        const val MAX_POLL_OPTIONS = 4
        const val MAX_POLL_QUESTION_LENGTH = 100
        const val MAX_POLL_OPTION_LENGTH = 40
        const val MAX_REASON_LENGTH = 256
        private const val PREVIEW_LENGTH = 60
        /**
         * Matches C0 control characters and DEL, except the line feed (U+000A). Tabs and carriage
         * returns are removed.
         */
        private val CONTROL_CHARS = Regex("[\\u0000-\\u0009\\u000B-\\u001F\\u007F]")

        /** Trimmed, without control characters other than line breaks. */
        private fun cleanText(raw: String): String = raw.replace(CONTROL_CHARS, "").trim()

        /**
         * Entries that cannot be read as a UUID are skipped instead of failing the whole load.
         */
        private fun uuids(list: ListTag): List<UUID> = list.mapNotNull { runCatching { NbtUtils.loadUUID(it) }.getOrNull() }

        private fun uuidOrNull(raw: String): UUID? = runCatching { UUID.fromString(raw) }.getOrNull()

        /** Unreadable entries are skipped; counters never fall behind the ids read back. */
        fun load(tag: CompoundTag): SocialData {
            val data = SocialData()
            // getList gives an empty list when the key is missing or holds another tag type, so a
            // missing section loads as empty.
            fun compounds(key: String): List<CompoundTag> =
                tag.getList(key, Tag.TAG_COMPOUND.toInt()).let { l -> List(l.size) { l.getCompound(it) } }
            compounds("profiles").mapNotNull { SocialProfile.fromNbt(it) }.forEach { data.profiles[it.uuid] = it }
            // Posts are sorted by id so the list is oldest first again, which feed and the
            // MAX_POSTS trim depend on.
            compounds("posts").mapNotNull { SocialPost.fromNbt(it) }.sortedBy { it.id }.forEach { data.posts.add(it) }
            compounds("notifications").mapNotNull { SocialNotification.fromNbt(it) }.forEach { data.notifications.add(it) }
            compounds("reports").mapNotNull { SocialReport.fromNbt(it) }.forEach { data.reports.add(it) }
            compounds("threads").mapNotNull { DmThread.fromNbt(it) }.forEach { data.threads[it.key] = it }
            val mutedTag = tag.getCompound("muted")
            for (k in mutedTag.allKeys) {
                val owner = uuidOrNull(k) ?: continue
                // TAG_INT_ARRAY is used because NbtUtils.createUUID saves each UUID as an int
                // array.
                data.muted[owner] = uuids(mutedTag.getList(k, Tag.TAG_INT_ARRAY.toInt())).toMutableSet()
            }
            val prefsTag = tag.getCompound("prefs")
            for (k in prefsTag.allKeys) uuidOrNull(k)?.let { data.prefs[it] = SocialNotificationPrefs.fromBitmask(prefsTag.getInt(k)) }
            data.postBans.addAll(uuids(tag.getList("post_bans", Tag.TAG_INT_ARRAY.toInt())))
            // Each counter takes the larger of its saved value and the highest loaded id plus one.
            // For example, a saved next_post_id of 5 with post 9 present gives 10. A missing
            // counter reads as 0, giving the highest id plus one, or 1 when there are no posts.
            data.nextPostId = maxOf(tag.getLong("next_post_id"), (data.posts.maxOfOrNull { it.id } ?: 0L) + 1)
            data.nextCommentId = maxOf(tag.getLong("next_comment_id"),
                (data.posts.flatMap { it.comments }.maxOfOrNull { it.id } ?: 0L) + 1)
            data.nextNotificationId = maxOf(tag.getLong("next_notification_id"), (data.notifications.maxOfOrNull { it.id } ?: 0L) + 1)
            data.nextReportId = maxOf(tag.getLong("next_report_id"), (data.reports.maxOfOrNull { it.id } ?: 0L) + 1)
            data.nextMessageId = maxOf(tag.getLong("next_message_id"),
                (data.threads.values.flatMap { it.messages }.maxOfOrNull { it.id } ?: 0L) + 1)
            return data
        }

        /**
         * New data comes from the constructor, and stored data from load. No DataFixTypes is
         * given.
         */
        private val FACTORY = SavedData.Factory({ SocialData() }, { tag, _ -> load(tag) }, null)

        /**
         * computeIfAbsent returns the loaded or cached instance stored under NAME, or a new one.
         * It always uses the overworld, so every dimension shares this one instance.
         */
        fun get(server: MinecraftServer): SocialData = server.overworld().dataStorage.computeIfAbsent(FACTORY, NAME)
    }
}
