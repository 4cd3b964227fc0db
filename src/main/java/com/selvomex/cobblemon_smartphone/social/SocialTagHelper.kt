/*
 * Pulls hashtags out of post text and checks text for one hashtag, ignoring case.
 */
package com.selvomex.cobblemon_smartphone.social

object SocialTagHelper {

    /**
     * Needs # at the start or after whitespace, then 1–24 word characters, so "hi #Cobble_1!"
     * yields Cobble_1.
     */
    private val HASHTAG_REGEX = Regex("""(?<=^|\s)#([a-zA-Z0-9_]{1,24})\b""")

    fun extractHashtags(text: String): Set<String> {
        if (!text.contains('#')) return emptySet()
        return HASHTAG_REGEX.findAll(text)
            .map { it.groupValues[1] }
            .toSet()
    }

    fun hasHashtag(text: String, hashtag: String): Boolean {
        if (!text.contains('#') || hashtag.isBlank()) return false
        // The hashtag may be given with or without its #.
        val clean = hashtag.removePrefix("#").trim()
        return extractHashtags(text).any { it.equals(clean, ignoreCase = true) }
    }
}
