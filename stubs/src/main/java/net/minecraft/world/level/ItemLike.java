// Stand-in for Minecraft's ItemLike (the host is served by no registry).
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

public interface ItemLike {
    Item asItem();
}
