// The stand-in JEI runtime (part of the stand-in host): as JEI does when it starts, it finds the
// @JeiPlugin classes of the loaded mods, constructs them and lets them register their item subtypes
// and recipes, which it keeps for lookups.
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import mezz.jei.api.IModPlugin;
import mezz.jei.api.ingredients.subtypes.ISubtypeInterpreter;
import mezz.jei.api.ingredients.subtypes.UidContext;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.registration.ISubtypeRegistration;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class JeiRuntime {
    private static final Map<Item, ISubtypeInterpreter<ItemStack>> SUBTYPES = new HashMap<>();
    private static final Map<RecipeType<?>, List<Object>> RECIPES = new HashMap<>();

    private JeiRuntime() {}

    static void start(List<String> pluginClasses) {
        for (String name : pluginClasses) {
            IModPlugin plugin;
            try {
                plugin = (IModPlugin) Class.forName(name).getConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Could not load JEI plugin " + name, e);
            }
            // Only these two registration hooks are called, unlike JEI, which also runs the
            // plugin's other register methods, such as registerCategories, before its recipes.
            plugin.registerItemSubtypes(SUBTYPES::put);
            plugin.registerRecipes(new IRecipeRegistration() {
                @Override public <T> void addRecipes(RecipeType<T> type, List<T> recipes) {
                    RECIPES.computeIfAbsent(type, k -> new ArrayList<>()).addAll(recipes);
                }
            });
        }
    }

    /** The subtype JEI tells [stack] apart by, or null when its item has none. */
    public static Object subtypeOf(ItemStack stack) {
        ISubtypeInterpreter<ItemStack> interpreter = SUBTYPES.get(stack.getItem());
        return interpreter == null ? null : interpreter.getSubtypeData(stack, UidContext.Ingredient);
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> recipes(RecipeType<T> type) { return (List<T>) RECIPES.getOrDefault(type, List.of()); }
}
