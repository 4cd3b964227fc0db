/*
 * A closed set of size choices: a fixed dp amount, a weight defaulting to 1, Wrap or Fill.
 */
package com.selvomex.cobblemon_smartphone.client.ui.hd

sealed interface HdSizeSpec {
    data class Fixed(val dp: Float) : HdSizeSpec
    data class Weight(val weight: Float = 1f) : HdSizeSpec
    data object Wrap : HdSizeSpec
    data object Fill : HdSizeSpec
}
