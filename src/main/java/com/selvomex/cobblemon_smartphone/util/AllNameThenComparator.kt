/*
 * Adds a case-insensitive name tiebreak after an earlier comparator, deciding only the pairs it
 * leaves equal.
 */
package com.selvomex.cobblemon_smartphone.util

import java.util.Locale

/** After [previous], case-insensitive species name. */
class AllNameThenComparator(private val previous: Comparator<SortableSpecies>) : Comparator<SortableSpecies> {
    override fun compare(a: SortableSpecies, b: SortableSpecies): Int {
        val p = previous.compare(a, b)
        if (p != 0) return p
        // Locale.ROOT keeps the lowercasing independent of the default locale.
        return compareValues(a.info.name.lowercase(Locale.ROOT), b.info.name.lowercase(Locale.ROOT))
    }
}
