// Stand-in for Minecraft's UseOnContext (the host is served by no registry): an item used on a block.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class UseOnContext {
    private final Player player;
    private final InteractionHand hand;

    public UseOnContext(Level level, Player player, InteractionHand hand, BlockPos clickedPos) {
        this.player = player;
        this.hand = hand;
    }

    public ItemStack getItemInHand() { return player.getItemInHand(hand); }
}
