package com.selvomex.cobblemon_smartphone.client.gui

import kotlin.comparisons.compareValues

// Falls back to a case-insensitive name comparison when the wrapped comparator ties.
class ThenByNameComparator<T>(
    private val comparator: java.util.Comparator<T>,
) : java.util.Comparator<T> {
    override fun compare(a: T, b: T): Int {
        // Name comparison runs only on a tie, e.g. two entries both lacking a dex number.
        // Lowercasing makes "Abc" and "abc" compare equal; elements must be SpeciesSuggestion.
        val previousCompare = comparator.compare(a, b)
        return if (previousCompare != 0) previousCompare
        else compareValues(
            (a as RotomAppScreen.SpeciesSuggestion).name.lowercase(),
            (b as RotomAppScreen.SpeciesSuggestion).name.lowercase(),
        )
    }
}
