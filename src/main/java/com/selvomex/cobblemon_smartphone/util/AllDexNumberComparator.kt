package com.selvomex.cobblemon_smartphone.util

/** Primary order by dex number; non-positive numbers sort as `Int.MAX_VALUE`. */
class AllDexNumberComparator : Comparator<SortableSpecies> {
    /**
     * Species with a dex number of zero or below sort after all numbered species and tie with each
     * other.
     */
    override fun compare(a: SortableSpecies, b: SortableSpecies): Int {
        val x = if (a.info.dexNumber > 0) a.info.dexNumber else Int.MAX_VALUE
        val y = if (b.info.dexNumber > 0) b.info.dexNumber else Int.MAX_VALUE
        return compareValues(x, y)
    }
}
