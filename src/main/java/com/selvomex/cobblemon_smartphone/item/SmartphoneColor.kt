package com.selvomex.cobblemon_smartphone.item

import net.minecraft.resources.ResourceLocation
import net.minecraft.world.item.DyeColor

/**
 * The smartphone's sixteen colours, one per dye, with the models and screen frames of each.
 */
enum class SmartphoneColor(private val dyeColor: DyeColor) {
    /**
     * Each constant's name gives modelName, so renaming a constant changes every asset path below.
     */
    WHITE(DyeColor.WHITE),
    ORANGE(DyeColor.ORANGE),
    MAGENTA(DyeColor.MAGENTA),
    LIGHT_BLUE(DyeColor.LIGHT_BLUE),
    YELLOW(DyeColor.YELLOW),
    LIME(DyeColor.LIME),
    PINK(DyeColor.PINK),
    GRAY(DyeColor.GRAY),
    LIGHT_GRAY(DyeColor.LIGHT_GRAY),
    CYAN(DyeColor.CYAN),
    PURPLE(DyeColor.PURPLE),
    BLUE(DyeColor.BLUE),
    BROWN(DyeColor.BROWN),
    GREEN(DyeColor.GREEN),
    RED(DyeColor.RED),
    BLACK(DyeColor.BLACK);

    /** The colour's name in ids, e.g. `light_blue`. */
    val modelName: String = name.lowercase()

    /** The phone held in hand (item model). */
    val handModelPath: ResourceLocation = smartphonePath("item/${modelName}_smartphone_hand")

    /** The phone with a fused Rotom (item model). */
    val rotomModelPath: ResourceLocation = smartphonePath("item/${modelName}_rotom_smartphone")

    /** The frame around the compact screen. */
    val smallScreenTexture: ResourceLocation = smartphonePath("textures/gui/${modelName}_home_screen.png")

    /** The frame around the large screen. */
    val largeScreenTexture: ResourceLocation = smartphonePath("textures/gui/${modelName}_large_screen.png")

    fun toDyeColor(): DyeColor = dyeColor

    companion object {
        /**
         * This is a linear search over sixteen entries. It returns null when no colour uses the
         * dye.
         */
        fun fromDyeColorOrNull(dyeColor: DyeColor): SmartphoneColor? = entries.firstOrNull { it.dyeColor == dyeColor }
    }
}

/**
 * All paths are in the mod's namespace, so the models and textures must sit under
 * assets/cobblemon_smartphone.
 */
private fun smartphonePath(path: String) = ResourceLocation.fromNamespaceAndPath("cobblemon_smartphone", path)
