package com.selvomex.cobblemon_smartphone.api

import net.minecraft.network.chat.Component
import net.minecraft.resources.ResourceLocation

/**
 * An app on the smartphone's home screen: its icon, its name, whether it shows, its badge, and what
 * a tap does. Built-in apps, datapack apps and other mods' apps are registered with
 * [SmartphoneActionRegistry].
 */
interface SmartphoneAction {
    /** Namespaced id, e.g. `cobblemon_smartphone:heal`. */
    val id: String
    val texture: ResourceLocation
    val hoverTexture: ResourceLocation

    /**
     * Example: "cobblemon_smartphone:heal" uses the key "app.cobblemon_smartphone.heal" and falls
     * back to "heal".
     */
    val displayName: Component
        get() = Component.translatableWithFallback("app." + id.replace(':', '.'), id.substringAfter(':'))

    fun onClick()

    /**
     * Asked again on every getEnabledActions call, so the answer may change between frames.
     */
    fun isEnabled(): Boolean

    /** The number on the app's badge; 0 shows none. */
    fun badgeCount(): Int = 0
}
