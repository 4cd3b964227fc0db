package com.selvomex.cobblemon_smartphone.api

/**
 * The client's quick-action slots: slot index (0-based) to the id of the app its key runs, as the
 * server synced them or Settings set them.
 */
object QuickActionBindings {
    private var bindings: Map<Int, String> = emptyMap()

    fun setBindings(newBindings: Map<Int, String>) {
        // Copied, so later changes to the caller's map don't reach these bindings.
        bindings = newBindings.toMap()
    }

    fun currentBindings(): Map<Int, String> = bindings
}
