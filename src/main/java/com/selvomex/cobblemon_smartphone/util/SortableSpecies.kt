package com.selvomex.cobblemon_smartphone.util

/** Species info paired with whether it is the canonical entry, used for sorting. */
data class SortableSpecies(
    val info: PokeInfoDataProvider.SpeciesInfo,
    val isCanonical: Boolean,
)
