// Stand-in for Minecraft's CraftingMenu (the host is served by no registry): a 3x3 crafting grid
// whose result slot shows what the server's recipes make of it in the menu's level; taking the result
// uses up one of each ingredient. A crafting table menu stays valid only near its table.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;

public class CraftingMenu extends AbstractContainerMenu {
    private final SimpleContainer grid = new SimpleContainer(9);
    private final SimpleContainer result = new SimpleContainer(1);
    private final ContainerLevelAccess access;
    private final Player player;

    public CraftingMenu(int containerId, Inventory playerInventory, ContainerLevelAccess access) {
        super(containerId);
        this.access = access;
        this.player = playerInventory.player;
        addSlot(new Slot(result, 0));
        for (int i = 0; i < 9; i++) addSlot(new Slot(grid, i));
    }

    /** Puts [stack] in grid slot [index] (0-8, row by row) and updates the result. */
    public void setGridItem(int index, ItemStack stack) {
        grid.setItem(index, stack);
        slotsChanged();
    }

    public ItemStack getResult() { return result.getItem(0); }

    public void slotsChanged() {
        ItemStack out = ItemStack.EMPTY;
        if (player instanceof ServerPlayer sp) {
            List<ItemStack> items = new ArrayList<>();
            for (int i = 0; i < 9; i++) items.add(grid.getItem(i));
            CraftingInput input = CraftingInput.of(3, 3, items);
            out = sp.server.getRecipeManager().getCraftingRecipeFor(input, access.level())
                    .map(h -> h.value().assemble(input, sp.server.registryAccess())).orElse(ItemStack.EMPTY);
        }
        result.setItem(0, out);
    }

    /** Takes the result into the player's inventory, using up one of each ingredient. */
    public ItemStack takeResult() {
        ItemStack out = getResult();
        if (out.isEmpty()) return ItemStack.EMPTY;
        // No remaining items here, unlike Minecraft's recipe remainders such as empty buckets.
        for (int i = 0; i < 9; i++) if (!grid.getItem(i).isEmpty()) grid.getItem(i).shrink(1);
        player.getInventory().add(out.copy());
        slotsChanged();
        return out;
    }

    @Override public boolean stillValid(Player player) {
        // The block is not checked here; Minecraft also needs the table to still stand.
        return player.distanceToSqr(access.pos().getCenter()) <= 64.0;
    }
}
