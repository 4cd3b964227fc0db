package com.selvomex.cobblemon_smartphone.ui.datapack

/**
 * All fields are nullable, so a definition may set them to null explicitly; id and label default
 * to empty.
 */
data class DatapackTabItemDef(
    val id: String? = "", // ID interno para navegação
    val label: String? = "", // Texto exibido na tab
    val icon: String? = null // Ícone da tab
)
