// Stand-in for Minecraft's ChunkGenerator (the host is served by no registry): a dimension's biome
// source and the structures generated in it, which the test or the launcher places
// (standin.Worldgen) instead of generating them.
package net.minecraft.world.level.chunk;

import com.mojang.datafixers.util.Pair;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.levelgen.structure.Structure;

public class ChunkGenerator {
    private record Start(Holder<Structure> structure, BlockPos pos) {}

    private final BiomeSource biomeSource;
    private final List<Start> starts = new ArrayList<>();

    public ChunkGenerator(BiomeSource biomeSource) { this.biomeSource = biomeSource; }

    public BiomeSource getBiomeSource() { return biomeSource; }

    /**
     * As /locate does: the nearest start of one of [structures] within [searchRadius] chunks of
     * [pos] (by chunk distance), or null.
     */
    public Pair<BlockPos, Holder<Structure>> findNearestMapStructure(ServerLevel level, HolderSet<Structure> structures,
            BlockPos pos, int searchRadius, boolean skipKnownStructures) {
        Start best = null;
        double bestDist = Double.MAX_VALUE;
        for (Start s : starts) {
            if (!structures.contains(s.structure)) continue;
            int dcx = Math.abs((s.pos.getX() >> 4) - (pos.getX() >> 4));
            int dcz = Math.abs((s.pos.getZ() >> 4) - (pos.getZ() >> 4));
            if (Math.max(dcx, dcz) > searchRadius) continue;
            double d = s.pos.distSqr(new BlockPos(pos.getX(), s.pos.getY(), pos.getZ()));
            if (d < bestDist) {
                bestDist = d;
                best = s;
            }
        }
        return best == null ? null : Pair.of(best.pos, best.structure);
    }

    /** The launcher's part: a start of [structure] at [pos]. */
    public void placeStructure(Holder<Structure> structure, BlockPos pos) { starts.add(new Start(structure, pos)); }
}
