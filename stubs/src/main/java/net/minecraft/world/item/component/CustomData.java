// Stand-in for Minecraft's CustomData component (the host is served by no registry): a compound tag
// on an item stack, copied in and out so that the stack's value never changes behind its back.
package net.minecraft.world.item.component;

import java.util.function.Consumer;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

public final class CustomData {
    public static final CustomData EMPTY = new CustomData(new CompoundTag());
    private final CompoundTag tag;

    private CustomData(CompoundTag tag) { this.tag = tag; }

    public static CustomData of(CompoundTag tag) { return new CustomData(tag.copy()); }

    public CompoundTag copyTag() { return tag.copy(); }

    /** The stack's custom data changed by [op] on a copy; an empty result removes the component. */
    public static void update(net.minecraft.core.component.DataComponentType<CustomData> type, ItemStack stack, Consumer<CompoundTag> op) {
        CompoundTag copy = stack.getOrDefault(type, EMPTY).copyTag();
        op.accept(copy);
        if (copy.isEmpty()) stack.remove(type);
        else stack.set(type, of(copy));
    }

    @Override public boolean equals(Object o) { return o instanceof CustomData c && c.tag.equals(tag); }

    @Override public int hashCode() { return tag.hashCode(); }

    @Override public String toString() { return tag.toString(); }
}
