package com.selvomex.cobblemon_smartphone.api

import com.google.gson.annotations.SerializedName

/**
 * A datapack app (`data/<ns>/smartphone_actions/**/*.json`): its icon, and what a tap does — open a
 * datapack screen, open a Patchouli book or run a built-in app ([function], a
 * [DatapackActionFunction] id, known only to the server) — behind its mod, upgrade and cooldown
 * requirements.
 */
data class DatapackActionDefinition(
    val id: String = "",
    val texture: String? = null,
    @SerializedName(value = "hover_texture", alternate = ["hoverTexture"]) val hoverTexture: String? = null,
    @SerializedName(value = "patchouli_book", alternate = ["patchouliBook"]) val patchouliBook: String? = null,
    @SerializedName(value = "open_screen", alternate = ["openScreen"]) val openScreen: String? = null,
    @SerializedName(value = "require_mod", alternate = ["requireMod"]) val requireMod: String? = null,
    @SerializedName(value = "cooldown_seconds", alternate = ["cooldownSeconds"]) val cooldownSeconds: Int = 0,
    @SerializedName(value = "require_upgrade", alternate = ["requireUpgrade"]) val requireUpgrade: String? = null,
    val function: String? = null,
)
