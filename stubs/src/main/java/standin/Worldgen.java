// The launcher's world generation (part of the stand-in host): the vanilla biomes and structures a
// server's registries start with, each dimension's biome source and generator, and the calls with
// which a test or the console paints biomes and places structures. There is no noise: a dimension
// is its base biome except where biomes were painted, and has the structures placed in it.
package standin;

import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.Structure;

public final class Worldgen {
    /** Biome path, its dimension and its kind tag (besides is_overworld/is_nether/is_end). */
    private static final String[][] BIOMES = {
        {"plains", "overworld", ""}, {"forest", "overworld", "is_forest"}, {"desert", "overworld", ""},
        {"jungle", "overworld", "is_jungle"}, {"taiga", "overworld", "is_taiga"}, {"snowy_plains", "overworld", ""},
        {"swamp", "overworld", ""}, {"savanna", "overworld", "is_savanna"}, {"badlands", "overworld", "is_badlands"},
        {"ocean", "overworld", "is_ocean"}, {"river", "overworld", "is_river"}, {"beach", "overworld", "is_beach"},
        {"nether_wastes", "the_nether", ""}, {"crimson_forest", "the_nether", ""}, {"soul_sand_valley", "the_nether", ""},
        {"the_end", "the_end", ""}, {"end_highlands", "the_end", ""},
    };
    private static final Map<String, String> BASE = Map.of("overworld", "plains", "the_nether", "nether_wastes", "the_end", "the_end");
    /** Structure path and the biomes it generates in. */
    private static final Map<String, List<String>> STRUCTURES = Map.of(
        "village_plains", List.of("plains"),
        "desert_pyramid", List.of("desert"),
        "jungle_pyramid", List.of("jungle"),
        "swamp_hut", List.of("swamp"),
        "fortress", List.of("nether_wastes", "crimson_forest", "soul_sand_valley"),
        "end_city", List.of("end_highlands"));

    private Worldgen() {}

    /** Fills a new server's biome and structure registries with the vanilla ones. */
    public static void bootstrap(RegistryAccess access) {
        Registry<Biome> biomes = access.add(Registries.BIOME);
        // Vanilla registers many more biomes. Here only these exist, each with its dimension tag
        // and at most one kind tag.
        for (String[] b : BIOMES) {
            ResourceLocation id = ResourceLocation.withDefaultNamespace(b[0]);
            biomes.register(id, new Biome());
            Holder.Reference<Biome> holder = biomes.getHolder(id).orElseThrow();
            holder.bindTag(tag(b[1].equals("overworld") ? "is_overworld" : b[1].equals("the_nether") ? "is_nether" : "is_end"));
            if (!b[2].isEmpty()) holder.bindTag(tag(b[2]));
        }
        // Vanilla has many more structures and places each by a biome tag. Here the fixed lists
        // above decide.
        Registry<Structure> structures = access.add(Registries.STRUCTURE);
        STRUCTURES.forEach((path, in) -> structures.register(ResourceLocation.withDefaultNamespace(path),
                new Structure(HolderSet.direct(in.stream().map(p -> biomes.getHolder(ResourceLocation.withDefaultNamespace(p)).orElseThrow()).toList()))));
    }

    private static TagKey<Biome> tag(String path) { return TagKey.create(Registries.BIOME, ResourceLocation.withDefaultNamespace(path)); }

    /** The generator of dimension [dimension]: its base biome and the vanilla biomes of that dimension. */
    public static ChunkGenerator generator(RegistryAccess access, ResourceKey<Level> dimension) {
        Registry<Biome> biomes = access.registryOrThrow(Registries.BIOME);
        String dim = dimension.location().getPath();
        List<Holder<Biome>> possible = new java.util.ArrayList<>();
        for (String[] b : BIOMES) if (b[1].equals(dim)) possible.add(biomes.getHolder(ResourceLocation.withDefaultNamespace(b[0])).orElseThrow());
        Holder<Biome> base = biomes.getHolder(ResourceLocation.withDefaultNamespace(BASE.getOrDefault(dim, "plains"))).orElseThrow();
        return new ChunkGenerator(new BiomeSource(base, possible));
    }

    /** The columns from (x1, z1) to (x2, z2) of [level] become biome [biomeId]. */
    public static void paintBiome(ServerLevel level, int x1, int z1, int x2, int z2, String biomeId) {
        Holder<Biome> biome = level.registryAccess().<Biome>registryOrThrow(Registries.BIOME).getHolder(ResourceLocation.parse(biomeId))
                .orElseThrow(() -> new IllegalArgumentException("Unknown biome " + biomeId));
        level.getChunkSource().getGenerator().getBiomeSource().paint(x1, z1, x2, z2, biome);
    }

    /** A structure [structureId] starts at (x, y, z) of [level]. */
    public static void placeStructure(ServerLevel level, String structureId, int x, int y, int z) {
        Holder<Structure> structure = level.registryAccess().<Structure>registryOrThrow(Registries.STRUCTURE)
                .getHolder(ResourceLocation.parse(structureId))
                .orElseThrow(() -> new IllegalArgumentException("Unknown structure " + structureId));
        level.getChunkSource().getGenerator().placeStructure(structure, new BlockPos(x, y, z));
    }
}
