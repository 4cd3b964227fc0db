/*
 * Registers with JEI so that SD card, battery, Rotom ribbon and Rotom bowtie stacks show as
 * separate entries according to data read from each stack, and adds one shapeless dyeing recipe
 * per smartphone color. JEI calls registerItemSubtypes and registerRecipes itself, and the plugin
 * keeps no state between them. Each interpreter turns a stack into a key, and stacks with equal
 * keys merge into one entry. The recipe builder pairs every color with its dye and lets the phone
 * slot accept any other color.
 */
package com.selvomex.cobblemon_smartphone.compat.jei

import com.selvomex.cobblemon_smartphone.item.SmartphoneColor
import com.selvomex.cobblemon_smartphone.registry.CobblemonSmartphoneItems
import com.selvomex.cobblemon_smartphone.upgrade.getCustomBatteryUpgradeKey
import com.selvomex.cobblemon_smartphone.upgrade.getSdCardUpgrade
import com.selvomex.cobblemon_smartphone.util.SmartphoneHelper
import mezz.jei.api.IModPlugin
import mezz.jei.api.JeiPlugin
import mezz.jei.api.constants.RecipeTypes
import mezz.jei.api.ingredients.subtypes.ISubtypeInterpreter
import mezz.jei.api.ingredients.subtypes.UidContext
import mezz.jei.api.registration.IRecipeRegistration
import mezz.jei.api.registration.ISubtypeRegistration
import net.minecraft.core.NonNullList
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.item.DyeColor
import net.minecraft.world.item.DyeItem
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.crafting.CraftingBookCategory
import net.minecraft.world.item.crafting.CraftingRecipe
import net.minecraft.world.item.crafting.Ingredient
import net.minecraft.world.item.crafting.RecipeHolder
import net.minecraft.world.item.crafting.ShapelessRecipe

/**
 * JEI 플러그인: 서브타입 인터프리터로 SD 카드·배터리·리본·보타이 서브타입을 구분하고,
 * 스마트폰 염색 레시피를 등록한다.
 */
@JeiPlugin
class SmartphoneJeiPlugin : IModPlugin {
    /**
     * JEI tells plugins apart by this id, so it must not clash with any other plugin's id.
     */
    override fun getPluginUid(): ResourceLocation =
        ResourceLocation.fromNamespaceAndPath("cobblemon_smartphone", "jei_plugin")

    override fun registerItemSubtypes(registration: ISubtypeRegistration) {
        // The key is the stored SD card upgrade, so cards with different upgrades list separately;
        // a card with none yields null here, and the legacy string path substitutes an empty
        // string.
        registration.registerSubtypeInterpreter(CobblemonSmartphoneItems.SD_CARD, object : ISubtypeInterpreter<ItemStack> {
            override fun getSubtypeData(ingredient: ItemStack, context: UidContext): Any? {
                return ingredient.getSdCardUpgrade()
            }

            @Deprecated("Deprecated in JEI API")
            override fun getLegacyStringSubtypeInfo(ingredient: ItemStack, context: UidContext): String {
                return ingredient.getSdCardUpgrade() ?: ""
            }
        })

        registration.registerSubtypeInterpreter(CobblemonSmartphoneItems.ROTOM_RIBBON, object : ISubtypeInterpreter<ItemStack> {
            override fun getSubtypeData(ingredient: ItemStack, context: UidContext): Any {
                // The key is the color's serializedName, so two ribbons differ only when the
                // helper resolves them to different colors; the ribbon passes PINK to the helper,
                // while the bowtie below passes LIGHT_BLUE.
                return SmartphoneHelper.getAccessoryDyeColor(ingredient, DyeColor.PINK).serializedName
            }

            @Deprecated("Deprecated in JEI API")
            override fun getLegacyStringSubtypeInfo(ingredient: ItemStack, context: UidContext): String {
                return SmartphoneHelper.getAccessoryDyeColor(ingredient, DyeColor.PINK).serializedName
            }
        })

        registration.registerSubtypeInterpreter(CobblemonSmartphoneItems.ROTOM_BOWTIE, object : ISubtypeInterpreter<ItemStack> {
            override fun getSubtypeData(ingredient: ItemStack, context: UidContext): Any {
                return SmartphoneHelper.getAccessoryDyeColor(ingredient, DyeColor.LIGHT_BLUE).serializedName
            }

            @Deprecated("Deprecated in JEI API")
            override fun getLegacyStringSubtypeInfo(ingredient: ItemStack, context: UidContext): String {
                return SmartphoneHelper.getAccessoryDyeColor(ingredient, DyeColor.LIGHT_BLUE).serializedName
            }
        })

        // One interpreter object serves all three battery tiers, since it only reads the custom
        // battery upgrade key from the stack it is given.
        val batteryInterpreter = object : ISubtypeInterpreter<ItemStack> {
            override fun getSubtypeData(ingredient: ItemStack, context: UidContext): Any? {
                return ingredient.getCustomBatteryUpgradeKey()
            }

            @Deprecated("Deprecated in JEI API")
            override fun getLegacyStringSubtypeInfo(ingredient: ItemStack, context: UidContext): String {
                return ingredient.getCustomBatteryUpgradeKey() ?: ""
            }
        }
        registration.registerSubtypeInterpreter(CobblemonSmartphoneItems.BATTERY_TIER1, batteryInterpreter)
        registration.registerSubtypeInterpreter(CobblemonSmartphoneItems.BATTERY_TIER2, batteryInterpreter)
        registration.registerSubtypeInterpreter(CobblemonSmartphoneItems.BATTERY_TIER3, batteryInterpreter)
    }

    /**
     * These recipes are built in code and handed only to JEI's crafting category; nothing in this
     * method adds them to the game's own recipe manager.
     */
    override fun registerRecipes(registration: IRecipeRegistration) {
        val group = "cobblemon_smartphone.smartphone_dyeing"
        // Produces exactly one recipe per color. For example, with four colors the recipe for one
        // color accepts a phone of any of the other three.
        val recipes: List<RecipeHolder<CraftingRecipe>> = SmartphoneColor.entries.map { targetColor ->
            val outputItem = CobblemonSmartphoneItems.getSmartphone(targetColor)
            val sourcePhones = SmartphoneColor.entries
                .filter { it != targetColor }
                .map { ItemStack(CobblemonSmartphoneItems.getSmartphone(it)) }
            // NonNullList.of takes the list's default element first, so Ingredient.EMPTY is not a
            // slot; the recipe has two ingredients: any other-colored phone and the target dye.
            val recipe = ShapelessRecipe(
                group, CraftingBookCategory.MISC,
                ItemStack(outputItem),
                NonNullList.of(
                    Ingredient.EMPTY,
                    Ingredient.of(sourcePhones.stream()),
                    Ingredient.of(DyeItem.byColor(targetColor.toDyeColor()))
                )
            )
            // The id is derived from modelName, so every color needs a distinct modelName or two
            // recipes would share an id.
            val id = ResourceLocation.fromNamespaceAndPath(
                "cobblemon_smartphone",
                "smartphone_dyeing_" + targetColor.modelName
            )
            RecipeHolder<CraftingRecipe>(id, recipe)
        }
        // Using the vanilla crafting type makes these appear among ordinary crafting table recipes
        // in JEI.
        registration.addRecipes(RecipeTypes.CRAFTING, recipes)
    }
}
