// Stand-in for Minecraft's BakedModel (the host is served by no registry): a model's quads per face.
package net.minecraft.client.resources.model;

import java.util.List;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

public interface BakedModel {
    /** The quads culled against [side], or the unculled ones for a null side. */
    List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource random);
}
