// Stand-in for Minecraft's ShapelessRecipe (the host is served by no registry): its ingredients in
// any order, nothing else in the grid.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ShapelessRecipe implements CraftingRecipe {
    private final ItemStack result;
    private final NonNullList<Ingredient> ingredients;

    public ShapelessRecipe(String group, CraftingBookCategory category, ItemStack result, NonNullList<Ingredient> ingredients) {
        this.result = result;
        this.ingredients = ingredients;
    }

    @Override public boolean matches(CraftingInput input, Level level) {
        List<ItemStack> present = new ArrayList<>();
        for (int i = 0; i < input.size(); i++) if (!input.getItem(i).isEmpty()) present.add(input.getItem(i));
        if (present.size() != ingredients.size()) return false;
        return assign(present, new ArrayList<>(ingredients));
    }

    private static boolean assign(List<ItemStack> stacks, List<Ingredient> left) {
        if (stacks.isEmpty()) return left.isEmpty();
        ItemStack first = stacks.get(0);
        for (int i = 0; i < left.size(); i++) {
            if (!left.get(i).test(first)) continue;
            List<Ingredient> rest = new ArrayList<>(left);
            rest.remove(i);
            if (assign(stacks.subList(1, stacks.size()), rest)) return true;
        }
        return false;
    }

    @Override public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) { return result.copy(); }

    @Override public boolean canCraftInDimensions(int width, int height) { return width * height >= ingredients.size(); }

    @Override public RecipeSerializer<?> getSerializer() { return RecipeSerializer.SHAPELESS_RECIPE; }
}
