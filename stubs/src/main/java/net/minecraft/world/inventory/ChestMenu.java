// Stand-in for Minecraft's ChestMenu (the host is served by no registry): a chest's slots.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

/**
 * Holds only the container's slots, while Minecraft's ChestMenu also adds the player's inventory
 * slots; stillValid here is always true.
 */
public class ChestMenu extends AbstractContainerMenu {
    public ChestMenu(int containerId, Inventory playerInventory, Container container) {
        super(containerId);
        for (int i = 0; i < container.getContainerSize(); i++) addSlot(new Slot(container, i));
    }

    public static ChestMenu threeRows(int containerId, Inventory playerInventory, Container container) {
        return new ChestMenu(containerId, playerInventory, container);
    }

    @Override public boolean stillValid(Player player) { return true; }
}
