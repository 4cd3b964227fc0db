// Part of the stand-in for Minecraft's recipes (the host is served by no registry): the vanilla
// shaped and shapeless crafting recipe JSON ({"item": id} ingredients, {"id", "count"} results).
package net.minecraft.world.item.crafting;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Reads only {"item": id} ingredients, never Minecraft's tag or array forms. Shaped patterns are
 * kept as written, without Minecraft's trimming of blank edge rows and columns. Their group and
 * category are dropped.
 */
final class JsonRecipes {
    private JsonRecipes() {}

    private static Item item(String id) {
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(id));
        if (item == null) throw new IllegalArgumentException("Unknown item '" + id + "'");
        return item;
    }

    private static Ingredient ingredient(JsonElement e) {
        return Ingredient.of(item(e.getAsJsonObject().get("item").getAsString()));
    }

    private static ItemStack result(JsonObject json) {
        JsonObject r = json.getAsJsonObject("result");
        return new ItemStack(item(r.get("id").getAsString()), r.has("count") ? r.get("count").getAsInt() : 1);
    }

    private static CraftingBookCategory category(JsonObject json) {
        return CraftingBookCategory.byName(json.has("category") ? json.get("category").getAsString() : "misc");
    }

    static ShapelessRecipe shapeless(JsonObject json) {
        NonNullList<Ingredient> ingredients = NonNullList.create();
        for (JsonElement e : json.getAsJsonArray("ingredients")) ingredients.add(ingredient(e));
        return new ShapelessRecipe(json.has("group") ? json.get("group").getAsString() : "", category(json), result(json), ingredients);
    }

    static ShapedRecipe shaped(JsonObject json) {
        List<String> rows = json.getAsJsonArray("pattern").asList().stream().map(JsonElement::getAsString).toList();
        Map<Character, Ingredient> key = new HashMap<>();
        json.getAsJsonObject("key").entrySet().forEach(e -> key.put(e.getKey().charAt(0), ingredient(e.getValue())));
        int width = rows.get(0).length();
        Ingredient[] pattern = new Ingredient[width * rows.size()];
        for (int y = 0; y < rows.size(); y++) {
            for (int x = 0; x < width; x++) {
                char c = rows.get(y).charAt(x);
                pattern[x + y * width] = c == ' ' ? Ingredient.EMPTY : key.get(c);
            }
        }
        return new ShapedRecipe(width, rows.size(), pattern, result(json));
    }
}
