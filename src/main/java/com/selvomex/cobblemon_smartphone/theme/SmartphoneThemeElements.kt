/*
 * Holds optional texture locations for a theme's buttons, drag handle, view select and social
 * pokeball, each null unless set.
 */
package com.selvomex.cobblemon_smartphone.theme

import net.minecraft.resources.ResourceLocation

data class SmartphoneThemeElements(
    val homeButton: ResourceLocation? = null,
    val prevButton: ResourceLocation? = null,
    val nextButton: ResourceLocation? = null,
    val settingsButton: ResourceLocation? = null,
    val dragHandle: ResourceLocation? = null,
    val viewSelect: ResourceLocation? = null,
    val socialPokeball: ResourceLocation? = null
)
