package com.selvomex.cobblemon_smartphone.util

import net.minecraft.resources.ResourceLocation

/**
 * An id in the mod's namespace, such as a packet's channel id.
 */
fun smartphoneResource(path: String): ResourceLocation =
    ResourceLocation.fromNamespaceAndPath("cobblemon_smartphone", path)
