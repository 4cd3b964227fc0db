package com.selvomex.cobblemon_smartphone.ui.datapack

import com.google.gson.annotations.SerializedName

/** Modal overlay of a datapack screen. */
data class DatapackModalDef(
    val title: String? = "",
    @SerializedName(value = "width_dp", alternate = ["widthDp"])
    val widthDp: Float? = 250f,
    @SerializedName(value = "visible_if", alternate = ["visibleIf"])
    /** Without one, the modal shows while the state key [closeStateKey] is true. */
    val visibleIf: String? = null,
    @SerializedName(value = "close_state_key", alternate = ["closeStateKey"])
    val closeStateKey: String? = "modal_open",
    val body: List<DatapackNodeDef>? = emptyList(),
)
