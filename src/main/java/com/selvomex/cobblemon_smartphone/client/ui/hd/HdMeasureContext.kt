/*
 * Bundles the viewport scale and theme colors that a measure pass hands to each node's content
 * measurement.
 */
package com.selvomex.cobblemon_smartphone.client.ui.hd

import com.selvomex.cobblemon_smartphone.theme.SmartphoneThemeColors

data class HdMeasureContext(
    val viewportScale: Float,
    val colors: SmartphoneThemeColors = SmartphoneThemeColors.DEFAULT,
)
