package com.selvomex.cobblemon_smartphone.ui.datapack

import com.google.gson.annotations.SerializedName

/** One effect run by a datapack screen action. */
data class DatapackEffectDef(
    val type: String? = "",
    val key: String? = null,
    val value: String? = null,
    val delta: Int? = null,
    val screen: String? = null,
    val text: String? = null,
    val actionbar: Boolean = false,
    val sound: String? = null,
    val volume: Float? = 0.7f,
    val pitch: Float? = 1f,
    val function: String? = null,
    val item: String? = null,
    val count: Int? = 1,
    val command: String? = null,
    @SerializedName(value = "as_server", alternate = ["asServer"])
    val asServer: Boolean = false,
    val kind: String? = null,
    val icon: String? = null,
    /** Display duration in milliseconds. */
    @SerializedName(value = "duration_ms", alternate = ["durationMs"])
    val durationMs: Long? = null,
)
