/*
 * Chains onto an earlier comparator and decides only the pairs it leaves equal.
 */
package com.selvomex.cobblemon_smartphone.util

/** After [previous], canonical entries sort before non-canonical. */
class AllCanonicalThenComparator(private val previous: Comparator<SortableSpecies>) : Comparator<SortableSpecies> {
    override fun compare(a: SortableSpecies, b: SortableSpecies): Int {
        val p = previous.compare(a, b)
        if (p != 0) return p
        // Negation makes canonical entries compare as false, which sorts before true.
        return compareValues(!a.isCanonical, !b.isCanonical)
    }
}
