package com.selvomex.cobblemon_smartphone.api

/**
 * Applies the configured display order to the smartphone apps grid.
 *
 * Actions whose id appears in the order list are positioned accordingly. Any action whose id is
 * *not* in the list is appended at the end of the grid, keeping its original order.
 */
object SmartphoneActionOrder {
    /**
     * Empty means no reordering: apply returns the input list unchanged.
     */
    private var order: List<String> = emptyList()

    fun setOrder(newOrder: List<String>) {
        order = newOrder
    }

    fun currentOrder(): List<String> = order

    /** Returns [actions] reordered. Actions missing from the order list land at the end in their original order. */
    fun apply(actions: List<SmartphoneAction>): List<SmartphoneAction> {
        if (order.isEmpty()) return actions
        // Each id maps to its position; with a duplicated id the later position wins, so
        // ["a","b","a"] ranks "a" after "b".
        val indexOf = order.withIndex().associate { (i, id) -> id to i }
        // Stable sort keeps unknown ids in their original order at the tail.
        return actions.sortedBy { indexOf[it.id] ?: Int.MAX_VALUE }
    }
}
