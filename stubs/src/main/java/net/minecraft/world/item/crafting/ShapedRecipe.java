// Stand-in for Minecraft's ShapedRecipe (the host is served by no registry): a pattern of
// ingredients, anywhere in the grid, mirrored or not.
package net.minecraft.world.item.crafting;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Slides the pattern to every offset in the grid, because inputs here are not trimmed as
 * Minecraft's are; Minecraft's match needs equal sizes. It keeps no group, category or
 * notification flag.
 */
public class ShapedRecipe implements CraftingRecipe {
    private final int width;
    private final int height;
    private final Ingredient[] pattern;
    private final ItemStack result;

    public ShapedRecipe(int width, int height, Ingredient[] pattern, ItemStack result) {
        this.width = width;
        this.height = height;
        this.pattern = pattern;
        this.result = result;
    }

    @Override public boolean matches(CraftingInput input, Level level) {
        for (int dx = 0; dx <= input.width() - width; dx++) {
            for (int dy = 0; dy <= input.height() - height; dy++) {
                if (matchesAt(input, dx, dy, false) || matchesAt(input, dx, dy, true)) return true;
            }
        }
        return false;
    }

    private boolean matchesAt(CraftingInput input, int dx, int dy, boolean mirrored) {
        for (int x = 0; x < input.width(); x++) {
            for (int y = 0; y < input.height(); y++) {
                int px = x - dx, py = y - dy;
                Ingredient want = Ingredient.EMPTY;
                if (px >= 0 && py >= 0 && px < width && py < height) {
                    want = pattern[(mirrored ? width - 1 - px : px) + py * width];
                }
                if (!want.test(input.getItem(x, y))) return false;
            }
        }
        return true;
    }

    @Override public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) { return result.copy(); }

    @Override public boolean canCraftInDimensions(int w, int h) { return w >= width && h >= height; }

    @Override public RecipeSerializer<?> getSerializer() { return RecipeSerializer.SHAPED_RECIPE; }
}
