// Stand-in for Minecraft's AbstractContainerMenu (the host is served by no registry): the slots a
// player works with while a container screen is open.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractContainerMenu {
    public final List<Slot> slots = new ArrayList<>();

    /**
     * containerId is ignored here; Minecraft keeps it.
     */
    protected AbstractContainerMenu(int containerId) {}

    protected Slot addSlot(Slot slot) {
        slots.add(slot);
        return slot;
    }

    public Slot getSlot(int index) { return slots.get(index); }

    public abstract boolean stillValid(Player player);

    /** Sends the slots' contents to the client; the launcher reads the server's menu, so nothing goes. */
    public void broadcastChanges() {}
}
