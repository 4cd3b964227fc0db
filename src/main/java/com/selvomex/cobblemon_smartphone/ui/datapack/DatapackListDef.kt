/*
 * Describes a datapack list: its type, an item limit, and items as string-to-string maps.
 */
package com.selvomex.cobblemon_smartphone.ui.datapack

data class DatapackListDef(
    val type: String? = "static",
    val limit: Int? = 36,
    val items: List<Map<String, String>>? = emptyList(),
)
