// Stand-in for Minecraft's RecipeManager (the host is served by no registry): every recipe of the
// data packs on the class path (data/<namespace>/recipe/*.json), read with the serializer its
// "type" names; the crafting grid asks it for the recipe its items match.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import standin.Resources;

public class RecipeManager {
    private final List<RecipeHolder<?>> recipes = new ArrayList<>();

    /** Reads the recipes of every data pack on the class path. */
    public void load() {
        recipes.clear();
        for (String path : Resources.list("data/")) {
            String[] parts = path.split("/", 4);
            if (parts.length < 4 || !parts[2].equals("recipe") || !path.endsWith(".json")) continue;
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(parts[1], parts[3].substring(0, parts[3].length() - 5));
            try (var in = new InputStreamReader(RecipeManager.class.getClassLoader().getResourceAsStream(path), StandardCharsets.UTF_8)) {
                JsonObject json = JsonParser.parseReader(in).getAsJsonObject();
                RecipeSerializer<?> serializer = BuiltInRegistries.RECIPE_SERIALIZER.get(ResourceLocation.parse(json.get("type").getAsString()));
                if (serializer == null) throw new IllegalArgumentException("Unknown recipe type " + json.get("type"));
                recipes.add(new RecipeHolder<>(id, serializer.fromJson(json)));
            } catch (IllegalArgumentException e) {
                // As the game does: a recipe that can't be read is left out, with the reason logged.
                System.err.println("[standin] Parsing error loading recipe " + id + ": " + e.getMessage());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    /** The first crafting recipe that matches [input]. */
    @SuppressWarnings("unchecked")
    public Optional<RecipeHolder<CraftingRecipe>> getCraftingRecipeFor(CraftingInput input, Level level) {
        for (RecipeHolder<?> holder : recipes) {
            if (holder.value() instanceof CraftingRecipe r && r.canCraftInDimensions(input.width(), input.height()) && r.matches(input, level)) {
                return Optional.of((RecipeHolder<CraftingRecipe>) holder);
            }
        }
        return Optional.empty();
    }
}
