package com.selvomex.cobblemon_smartphone.api

/**
 * Instruction for how the actions grid should activate an item action.
 */
data class UseItemEntry(
    /** Namespaced item id this entry controls. */
    val id: String,
    /** Activation mode; defaults to `use`. */
    val mode: String = "use",
)
