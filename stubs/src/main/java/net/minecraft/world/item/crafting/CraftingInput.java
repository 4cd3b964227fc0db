// Stand-in for Minecraft's CraftingInput (the host is served by no registry): the items in a crafting grid.
package net.minecraft.world.item.crafting;

import java.util.List;
import net.minecraft.world.item.ItemStack;

/**
 * of keeps the whole grid, while Minecraft's trims it to the smallest box that holds every
 * non-empty item.
 */
public final class CraftingInput {
    private final int width;
    private final int height;
    private final List<ItemStack> items;

    private CraftingInput(int width, int height, List<ItemStack> items) {
        this.width = width;
        this.height = height;
        this.items = items;
    }

    public static CraftingInput of(int width, int height, List<ItemStack> items) {
        if (items.size() != width * height) throw new IllegalArgumentException("Wrong number of items for a " + width + "x" + height + " grid");
        return new CraftingInput(width, height, List.copyOf(items));
    }

    public int width() { return width; }

    public int height() { return height; }

    public int size() { return items.size(); }

    public ItemStack getItem(int slot) { return items.get(slot); }

    public ItemStack getItem(int x, int y) { return items.get(x + y * width); }
}
