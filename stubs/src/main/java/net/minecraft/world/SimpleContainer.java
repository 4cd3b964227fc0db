// Stand-in for Minecraft's SimpleContainer (the host is served by no registry).
package net.minecraft.world;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public class SimpleContainer implements Container {
    protected final NonNullList<ItemStack> items;

    public SimpleContainer(int size) { items = NonNullList.withSize(size, ItemStack.EMPTY); }

    @Override public int getContainerSize() { return items.size(); }

    @Override public ItemStack getItem(int slot) { return items.get(slot); }

    /**
     * Stores the stack as is, while the game's also caps its count.
     */
    @Override public void setItem(int slot, ItemStack stack) { items.set(slot, stack); }
}
