package com.selvomex.cobblemon_smartphone.client.social

import com.selvomex.cobblemon_smartphone.social.SocialNotificationPrefs

/**
 * The player's own notification preferences, including the Do Not Disturb flag.
 */
object SocialMute {
    /** All notification preferences known by the client. */
    var prefs: SocialNotificationPrefs = SocialNotificationPrefs.DEFAULT

    /** Mirrors [SocialNotificationPrefs.doNotDisturb] for local notification suppression. */
    val muted: Boolean get() = prefs.doNotDisturb

    /** Replaces or partially updates the cached preferences and returns the new snapshot. */
    fun update(transform: (SocialNotificationPrefs) -> SocialNotificationPrefs): SocialNotificationPrefs {
        // The transform gets the current snapshot and its result replaces it whole, so a transform
        // has to copy the fields it keeps.
        prefs = transform(prefs)
        return prefs
    }

    /** Sets the Do Not Disturb flag. */
    fun set(value: Boolean) {
        prefs = prefs.copy(doNotDisturb = value)
    }

    /**
     * Flip DND and return the new state.
     */
    fun toggle(): Boolean {
        // Written as a single copy so only doNotDisturb changes and the other preferences stay as
        // they are.
        prefs = prefs.copy(doNotDisturb = !prefs.doNotDisturb)
        return prefs.doNotDisturb
    }

    /** Returns all preferences to the packaged defaults. */
    fun reset() {
        prefs = SocialNotificationPrefs.DEFAULT
    }
}
