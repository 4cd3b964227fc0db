package com.selvomex.cobblemon_smartphone.ui.datapack

import com.google.gson.annotations.SerializedName

/**
 * Action of a datapack screen: an optional required upgrade, a cooldown in seconds,
 * an energy cost and the effects to run.
 */
data class DatapackScreenActionDef(
    @SerializedName(value = "require_upgrade", alternate = ["requireUpgrade"])
    val requireUpgrade: String? = null,
    @SerializedName(value = "cooldown_seconds", alternate = ["cooldownSeconds"])
    val cooldownSeconds: Int = 0,
    @SerializedName(value = "fe_cost", alternate = ["feCost", "energy_cost"])
    val feCost: Int = 0,
    val effects: List<DatapackEffectDef>? = emptyList(),
)
