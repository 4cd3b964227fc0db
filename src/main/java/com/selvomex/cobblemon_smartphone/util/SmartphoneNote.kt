/*
 * Immutable record of one smartphone note; updatedAt defaults to its creation time in epoch
 * milliseconds.
 */
package com.selvomex.cobblemon_smartphone.util

data class SmartphoneNote(
    val id: String,
    val title: String,
    val content: String,
    val pinned: Boolean = false,
    val colorTag: Int = 0,
    val updatedAt: Long = System.currentTimeMillis()
)
