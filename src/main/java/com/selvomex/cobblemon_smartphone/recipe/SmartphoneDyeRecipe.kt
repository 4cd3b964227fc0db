/*
 * Defines a crafting recipe that turns exactly one smartphone plus exactly one dye, with no other
 * items, into a phone of the dye's color. Both matches and assemble scan the grid through
 * findIngredients, so acceptance and output follow the same rules. The two function parameters
 * decide which items count as phones and which item each color maps to.
 */
package com.selvomex.cobblemon_smartphone.recipe

import com.selvomex.cobblemon_smartphone.item.SmartphoneColor
import com.selvomex.cobblemon_smartphone.item.SmartphoneItem
import com.selvomex.cobblemon_smartphone.registry.CobblemonSmartphoneItems
import com.selvomex.cobblemon_smartphone.registry.CobblemonSmartphoneRecipeSerializers
import net.minecraft.core.HolderLookup
import net.minecraft.world.item.DyeItem
import net.minecraft.world.item.Item
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.crafting.CraftingBookCategory
import net.minecraft.world.item.crafting.CraftingInput
import net.minecraft.world.item.crafting.CustomRecipe
import net.minecraft.world.item.crafting.RecipeSerializer
import net.minecraft.world.level.Level

class SmartphoneDyeRecipe(
    category: CraftingBookCategory,
    private val smartphoneColorOf: (Item) -> SmartphoneColor?,
    private val targetItemFor: (SmartphoneColor) -> Item,
) : CustomRecipe(category) {
    /**
     * Default wiring: only a SmartphoneItem counts as a phone, and target items come from
     * CobblemonSmartphoneItems.
     */
    constructor(category: CraftingBookCategory) : this(
        category = category,
        smartphoneColorOf = { item -> (item as? SmartphoneItem)?.color },
        targetItemFor = CobblemonSmartphoneItems::getSmartphone,
    )

    override fun matches(input: CraftingInput, level: Level): Boolean = findIngredients(input) != null

    override fun assemble(input: CraftingInput, registries: HolderLookup.Provider): ItemStack {
        // A grid that no longer matches yields an empty stack instead of throwing.
        val (smartphone, targetColor) = findIngredients(input) ?: return ItemStack.EMPTY
        return smartphone.transmuteCopy(targetItemFor(targetColor), 1)
    }

    /**
     * Any grid with at least two cells can hold the phone and the dye; for example, 2x1 gives 2.
     */
    override fun canCraftInDimensions(width: Int, height: Int): Boolean = width * height >= 2

    override fun getSerializer(): RecipeSerializer<*> =
        CobblemonSmartphoneRecipeSerializers.SMARTPHONE_DYEING

    /**
     * Runs the same check as matches but needs no Level.
     */
    internal fun matchesInput(input: CraftingInput): Boolean = findIngredients(input) != null

    /**
     * Returns the phone stack with the color to dye it to, or null when the grid is not a valid
     * dyeing.
     */
    private fun findIngredients(input: CraftingInput): Pair<ItemStack, SmartphoneColor>? {
        var smartphone: ItemStack? = null
        var currentColor: SmartphoneColor? = null
        var dyeItem: DyeItem? = null

        for (slot in 0 until input.size()) {
            val stack = input.getItem(slot)
            if (stack.isEmpty) continue

            val item = stack.item
            val color = smartphoneColorOf(item)
            when {
                color != null -> {
                    // A second phone, a second dye, or any other non-empty item rejects the whole
                    // grid.
                    if (smartphone != null) return null
                    smartphone = stack
                    currentColor = color
                }
                item is DyeItem -> {
                    if (dyeItem != null) return null
                    dyeItem = item
                }
                else -> return null
            }
        }

        val ingredientSmartphone = smartphone ?: return null
        val ingredientCurrentColor = currentColor ?: return null
        val ingredientDye = dyeItem ?: return null
        // A dye color with no SmartphoneColor counterpart yields no recipe.
        val targetColor = SmartphoneColor.fromDyeColorOrNull(ingredientDye.dyeColor) ?: return null

        // A red phone with red dye does not match, so dyeing never reproduces the same item.
        if (ingredientCurrentColor == targetColor) return null
        return ingredientSmartphone to targetColor
    }
}
