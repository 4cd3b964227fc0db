// Stand-in for Minecraft's ContainerLevelAccess (the host is served by no registry): where a block
// menu was opened from.
package net.minecraft.world.inventory;

import net.minecraft.core.BlockPos;

public record ContainerLevelAccess(BlockPos pos) {
    public static final ContainerLevelAccess NULL = new ContainerLevelAccess(null);
}
