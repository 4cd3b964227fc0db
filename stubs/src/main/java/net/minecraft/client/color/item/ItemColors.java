// Stand-in for Minecraft's ItemColors (the host is served by no registry): the tint handlers of
// items, made once by createDefault when the client starts.
package net.minecraft.client.color.item;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.color.block.BlockColors;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public class ItemColors {
    private final Map<Item, ItemColor> colors = new HashMap<>();

    /**
     * This starts empty, unlike Minecraft's, which registers the vanilla items' tints.
     */
    public static ItemColors createDefault(BlockColors blockColors) { return new ItemColors(); }

    public void register(ItemColor color, ItemLike... items) {
        for (ItemLike item : items) colors.put(item.asItem(), color);
    }

    /** The tint of the stack's layer [tintIndex]; -1 means none. */
    public int getColor(ItemStack stack, int tintIndex) {
        ItemColor color = colors.get(stack.getItem());
        return color == null ? -1 : color.getColor(stack, tintIndex);
    }
}
