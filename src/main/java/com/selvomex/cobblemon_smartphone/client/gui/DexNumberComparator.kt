package com.selvomex.cobblemon_smartphone.client.gui

import kotlin.comparisons.compareValues

// Orders by dex number; entries without a positive dex number go last.
class DexNumberComparator<T> : java.util.Comparator<T> {
    /**
     * Non-positive dex numbers map to Int.MAX_VALUE, so they sort after every real entry; equal
     * among themselves. Casts each element to SpeciesSuggestion.
     */
    override fun compare(a: T, b: T): Int = compareValues(
        (a as RotomAppScreen.SpeciesSuggestion).dexNumber.takeIf { it > 0 } ?: Int.MAX_VALUE,
        (b as RotomAppScreen.SpeciesSuggestion).dexNumber.takeIf { it > 0 } ?: Int.MAX_VALUE,
    )
}
