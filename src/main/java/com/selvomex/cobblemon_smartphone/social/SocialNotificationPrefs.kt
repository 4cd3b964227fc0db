/*
 * Holds a player's switches for social alerts, with a do-not-disturb master flag. It answers
 * whether a given alert may fire and packs all eight flags into one Int bitmask and back.
 * Do-not-disturb overrides every other flag in the allows checks.
 */
package com.selvomex.cobblemon_smartphone.social

data class SocialNotificationPrefs(
    val doNotDisturb: Boolean = false,
    val dms: Boolean = true,
    val calls: Boolean = true,
    val likes: Boolean = true,
    val comments: Boolean = true,
    val follows: Boolean = true,
    val mentions: Boolean = true,
    val sounds: Boolean = true,
) {
    /**
     * Each allows check returns false whenever doNotDisturb is set, whatever its own flag says.
     */
    fun allowsDmAlert(): Boolean = !doNotDisturb && dms

    fun allowsCalls(): Boolean = !doNotDisturb && calls

    fun allowsSound(): Boolean = !doNotDisturb && sounds

    /**
     * The when has no else branch, so it must cover every enum entry and a new notification type
     * will not compile until a branch is added here.
     */
    fun allowsNotification(type: SocialNotificationType): Boolean {
        if (doNotDisturb) return false
        return when (type) {
            SocialNotificationType.LIKE -> likes
            SocialNotificationType.COMMENT -> comments
            SocialNotificationType.FOLLOW -> follows
            SocialNotificationType.MENTION -> mentions
        }
    }

    /**
     * Bit 0 is do-not-disturb and bits 1 to 7 follow the declaration order. Example: the defaults
     * (everything true except doNotDisturb) give 2+4+8+16+32+64+128 = 254.
     */
    fun toBitmask(): Int =
        (if (doNotDisturb) BIT_DND else 0) or
                (if (dms) BIT_DMS else 0) or
                (if (calls) BIT_CALLS else 0) or
                (if (likes) BIT_LIKES else 0) or
                (if (comments) BIT_COMMENTS else 0) or
                (if (follows) BIT_FOLLOWS else 0) or
                (if (mentions) BIT_MENTIONS else 0) or
                (if (sounds) BIT_SOUNDS else 0)

    companion object {
        private const val BIT_DND = 1 shl 0
        private const val BIT_DMS = 1 shl 1
        private const val BIT_CALLS = 1 shl 2
        private const val BIT_LIKES = 1 shl 3
        private const val BIT_COMMENTS = 1 shl 4
        private const val BIT_FOLLOWS = 1 shl 5
        private const val BIT_MENTIONS = 1 shl 6
        private const val BIT_SOUNDS = 1 shl 7

        val DEFAULT = SocialNotificationPrefs()

        // Each flag is true exactly when its bit is set, and bits above 7 are ignored, so
        // fromBitmask(toBitmask()) returns an equal instance. A mask of 0 turns every flag off and
        // does not give DEFAULT.
        fun fromBitmask(mask: Int): SocialNotificationPrefs = SocialNotificationPrefs(
            doNotDisturb = (mask and BIT_DND) != 0,
            dms = (mask and BIT_DMS) != 0,
            calls = (mask and BIT_CALLS) != 0,
            likes = (mask and BIT_LIKES) != 0,
            comments = (mask and BIT_COMMENTS) != 0,
            follows = (mask and BIT_FOLLOWS) != 0,
            mentions = (mask and BIT_MENTIONS) != 0,
            sounds = (mask and BIT_SOUNDS) != 0,
        )
    }
}
