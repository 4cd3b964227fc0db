/*
 * Adds a species id tiebreak after an earlier comparator, deciding only its ties.
 */
package com.selvomex.cobblemon_smartphone.util

/** After [previous], species id order. */
class AllSpeciesIdThenComparator(private val previous: Comparator<SortableSpecies>) : Comparator<SortableSpecies> {
    override fun compare(a: SortableSpecies, b: SortableSpecies): Int {
        val p = previous.compare(a, b)
        if (p != 0) return p
        // Uses speciesId's natural ordering through compareValues.
        return compareValues(a.info.speciesId, b.info.speciesId)
    }
}
