// Stand-in for Minecraft's ItemEntity (the host is served by no registry): an item lying in the world.
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private final ItemStack item;

    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        super(level);
        setPos(x, y, z);
        this.item = item;
    }

    @Override protected void addAdditionalSaveData(CompoundTag tag) { tag.put("Item", item.save()); }

    /**
     * The item is not read back, unlike Minecraft.
     */
    @Override protected void readAdditionalSaveData(CompoundTag tag) {}
}
