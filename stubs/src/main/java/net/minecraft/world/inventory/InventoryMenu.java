// Stand-in for Minecraft's InventoryMenu (the host is served by no registry): the player's own inventory.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Player;

public class InventoryMenu extends AbstractContainerMenu {
    /**
     * No slots here, unlike Minecraft's.
     */
    public InventoryMenu() { super(0); }

    @Override public boolean stillValid(Player player) { return true; }
}
