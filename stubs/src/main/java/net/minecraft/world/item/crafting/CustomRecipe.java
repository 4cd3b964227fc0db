// Stand-in for Minecraft's CustomRecipe (the host is served by no registry): a crafting recipe whose
// matching and result are code, not data.
package net.minecraft.world.item.crafting;

public abstract class CustomRecipe implements CraftingRecipe {
    protected CustomRecipe(CraftingBookCategory category) {}
}
