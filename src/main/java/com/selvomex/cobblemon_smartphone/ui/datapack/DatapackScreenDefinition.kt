/*
 * Describes one datapack-defined screen as a Gson-mapped data class and parses JSON text into it.
 * Parsing goes through the companion's single shared Gson instance. The fromJson helper turns any
 * parse failure into null, so callers check for null instead of catching exceptions.
 */
package com.selvomex.cobblemon_smartphone.ui.datapack

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

/**
 * GSON root for a datapack-driven screen JSON file. Every field except `id`
 * is nullable, and keys missing from the JSON fall back to the defaults below.
 */
data class DatapackScreenDefinition(
    val id: String = "",
    val title: String? = null,
    val viewport: String? = "large",
    @SerializedName(value = "width_dp", alternate = ["widthDp"]) val widthDp: Float? = null,
    @SerializedName(value = "height_dp", alternate = ["heightDp"]) val heightDp: Float? = null,
    @SerializedName(value = "corner_radius", alternate = ["cornerRadius"]) val cornerRadius: Float? = 16f,
    val backdrop: String? = null,
    @SerializedName(value = "frame_texture", alternate = ["frameTexture"]) val frameTexture: String? = null,
    @SerializedName(value = "wallpaper_texture", alternate = ["wallpaperTexture"]) val wallpaperTexture: String? = null,
    @SerializedName(value = "show_bezel_back", alternate = ["showBezelBackButton", "show_back"]) val showBezelBackButton: Boolean? = true,
    @SerializedName(value = "show_bezel_battery", alternate = ["showBezelBattery", "show_battery"]) val showBezelBattery: Boolean? = true,
    @SerializedName(value = "show_bezel_hd_badge", alternate = ["showBezelHdBadge", "show_hd_badge"]) val showBezelHdBadge: Boolean? = true,
    @SerializedName(value = "require_mod", alternate = ["requireMod"]) val requireMod: String? = null,
    @SerializedName(value = "require_upgrade", alternate = ["requireUpgrade"]) val requireUpgrade: String? = null,
    @SerializedName(value = "default_state", alternate = ["defaultState", "state"]) val defaultState: Map<String, JsonElement>? = emptyMap(),
    val placeholders: Map<String, String>? = emptyMap(),
    val lists: Map<String, DatapackListDef>? = emptyMap(),
    val actions: Map<String, DatapackScreenActionDef>? = emptyMap(),
    val body: List<DatapackNodeDef>? = emptyList(),
    val modal: DatapackModalDef? = null
) {
    // Every constructor parameter has a default, so Kotlin emits a no-argument constructor that
    // Gson uses, and keys absent from the JSON keep those defaults; a key present with JSON null
    // still sets the field to null.
    companion object {
        /**
         * One instance serves every parse; Gson instances are thread-safe, so concurrent loads can
         * share it.
         */
        val GSON = Gson()

        /**
         * Lenient parse — returns null on any exception thrown while parsing.
         */
        fun fromJson(json: String): DatapackScreenDefinition? {
            return try {
                // Each SerializedName lets either the snake_case name or a listed alternate fill
                // the field; a value of the wrong type, such as a string for width_dp, throws
                // here.
                GSON.fromJson(json, DatapackScreenDefinition::class.java)
            } catch (e: Exception) {
                null
            }
        }
    }
}
