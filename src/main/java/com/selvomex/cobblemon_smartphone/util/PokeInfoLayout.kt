package com.selvomex.cobblemon_smartphone.util

/**
 * Layout metrics for the PokéInfo panel.
 */
object PokeInfoLayout {
    /** Spacing added for each section. */
    private const val SEPARATOR_HEIGHT = 4

    fun totalHeight(sectionHeights: List<Int>): Int {
        // One separator is added for every section, including the last, so [10, 20] gives 30 + 2 ×
        // 4 = 38.
        return sectionHeights.sum() + sectionHeights.size * SEPARATOR_HEIGHT
    }

    /**
     * Height of the form and top sections plus every optional section whose flag is set.
     */
    fun totalHeight(
        formHeight: Int,
        topHeight: Int,
        optionalSections: List<Pair<Boolean, Int>>,
    ): Int {
        // The form and top sections are always counted; excluded optional sections add neither
        // their height nor a separator.
        val heights = mutableListOf(formHeight, topHeight)
        optionalSections.forEach { (included, height) ->
            if (included) heights.add(height)
        }
        return totalHeight(heights)
    }
}
