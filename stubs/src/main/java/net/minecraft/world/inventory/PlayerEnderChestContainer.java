// Stand-in for Minecraft's PlayerEnderChestContainer (the host is served by no registry): a
// player's 27 ender chest slots, saved with the player.
package net.minecraft.world.inventory;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

/**
 * fromTag uses each saved slot number as given, while Minecraft skips numbers outside the 27
 * slots.
 */
public class PlayerEnderChestContainer extends SimpleContainer {
    public PlayerEnderChestContainer() { super(27); }

    public ListTag createTag() {
        ListTag list = new ListTag();
        for (int i = 0; i < getContainerSize(); i++) {
            if (getItem(i).isEmpty()) continue;
            CompoundTag tag = getItem(i).save();
            tag.putByte("Slot", (byte) i);
            list.add(tag);
        }
        return list;
    }

    public void fromTag(ListTag list) {
        for (int i = 0; i < getContainerSize(); i++) setItem(i, ItemStack.EMPTY);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.getCompound(i);
            setItem(tag.getByte("Slot") & 255, ItemStack.parseOptional(tag));
        }
    }
}
