// Stand-in for Minecraft's BlockGetter (the host is served by no registry): what a ray meets among a
// level's blocks. The stand-in world has no solid blocks, so every ray runs to its end.
package net.minecraft.world.level;

import net.minecraft.world.phys.BlockHitResult;

public interface BlockGetter {
    default BlockHitResult clip(ClipContext context) { return BlockHitResult.miss(context.getTo()); }
}
