package com.selvomex.cobblemon_smartphone.social

enum class SocialNotificationType {
    LIKE, COMMENT, FOLLOW, MENTION;

    companion object {
        // Unknown ids fall back to LIKE
        fun byId(id: Int): SocialNotificationType =
            if (id in 0 until entries.size) entries[id] else LIKE
    }
}
