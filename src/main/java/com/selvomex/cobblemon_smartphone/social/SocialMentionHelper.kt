/*
 * Finds @name mentions in free text and matches one name against them without regard to case.
 */
package com.selvomex.cobblemon_smartphone.social

object SocialMentionHelper {
    /**
     * The @ must start the text or follow whitespace, so "a@bob" is no mention; a run of 17 or
     * more name characters fails \b and yields no match.
     */
    private val MENTION_REGEX = Regex("(?<=^|\\s)@([a-zA-Z0-9_]{1,16})\\b")

    fun extractMentions(text: String): Set<String> {
        if ('@' !in text) return emptySet()
        return MENTION_REGEX.findAll(text).map { it.groupValues[1] }.toSet()
    }

    fun hasMention(text: String, username: String): Boolean {
        if ('@' !in text || username.isBlank()) return false
        return extractMentions(text).any { it.equals(username, ignoreCase = true) }
    }
}
