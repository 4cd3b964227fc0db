package com.selvomex.cobblemon_smartphone.api

/**
 * List of action ids to hide from the smartphone grid.
 */
object SmartphoneHiddenActions {
    private var hidden: Set<String> = emptySet()

    fun setHidden(newHidden: List<String>) {
        // Duplicates collapse here, so lookups in isHidden stay a set membership test.
        hidden = newHidden.toSet()
    }

    fun currentHidden(): Set<String> = hidden

    fun isHidden(actionId: String): Boolean = actionId in hidden
}
