// Stand-in for Cobblemon's interaction wheel (the host is served by no registry): an option on the
// wheel shown for a Pokémon, and the places on the wheel.
package com.cobblemon.mod.common.client.gui.interact.wheel

import net.minecraft.resources.ResourceLocation
import org.joml.Vector3f

class InteractWheelOption(
    iconResource: ResourceLocation,
    secondaryIconResource: ResourceLocation?,
    val enabled: Boolean,
    val tooltipText: String,
    /** A tint for the icon, or null for none. */
    colour: () -> Vector3f?,
    val onPress: () -> Unit,
)

enum class Orientation { NORTH, NORTHEAST, EAST, SOUTHEAST, SOUTH, SOUTHWEST, WEST, NORTHWEST }
