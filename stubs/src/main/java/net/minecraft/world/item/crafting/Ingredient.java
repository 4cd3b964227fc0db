// Stand-in for Minecraft's Ingredient (the host is served by no registry): the items a recipe slot accepts.
package net.minecraft.world.item.crafting;

import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Stream;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/**
 * Only a fixed list of items, while Minecraft's Ingredient can also name an item tag.
 */
public final class Ingredient implements Predicate<ItemStack> {
    public static final Ingredient EMPTY = new Ingredient(List.of());
    private final List<ItemStack> items;

    private Ingredient(List<ItemStack> items) { this.items = items; }

    public static Ingredient of(ItemLike... items) {
        return new Ingredient(Stream.of(items).map(ItemStack::new).toList());
    }

    public static Ingredient of(Stream<ItemStack> stacks) { return new Ingredient(stacks.toList()); }

    @Override public boolean test(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return items.isEmpty();
        return items.stream().anyMatch(s -> s.is(stack.getItem()));
    }
}
