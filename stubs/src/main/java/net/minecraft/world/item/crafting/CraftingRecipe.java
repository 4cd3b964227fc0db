// Stand-in for Minecraft's CraftingRecipe (the host is served by no registry).
package net.minecraft.world.item.crafting;

public interface CraftingRecipe extends Recipe<CraftingInput> {}
