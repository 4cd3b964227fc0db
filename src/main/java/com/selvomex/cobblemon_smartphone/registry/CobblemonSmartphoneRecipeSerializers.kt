/*
 * Builds the dyeing recipe's serializer once, with SimpleCraftingRecipeSerializer creating
 * SmartphoneDyeRecipe instances through its constructor reference. It is queued in a
 * DeferredRegister that register(modBus) attaches to the mod event bus.
 */
package com.selvomex.cobblemon_smartphone.registry

import com.selvomex.cobblemon_smartphone.recipe.SmartphoneDyeRecipe
import net.minecraft.core.registries.Registries
import net.minecraft.world.item.crafting.RecipeSerializer
import net.minecraft.world.item.crafting.SimpleCraftingRecipeSerializer
import net.neoforged.bus.api.IEventBus
import net.neoforged.neoforge.registries.DeferredRegister

/**
 * The serializer of the phone dyeing recipe (`cobblemon_smartphone:smartphone_dyeing`).
 */
object CobblemonSmartphoneRecipeSerializers {
    private val SERIALIZERS = DeferredRegister.create(Registries.RECIPE_SERIALIZER, "cobblemon_smartphone")

    val SMARTPHONE_DYEING: RecipeSerializer<SmartphoneDyeRecipe> =
        SimpleCraftingRecipeSerializer(::SmartphoneDyeRecipe).also { s -> SERIALIZERS.register("smartphone_dyeing") { s } }

    fun register(modBus: IEventBus) = SERIALIZERS.register(modBus)
}
