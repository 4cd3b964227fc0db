// Stand-in for Minecraft's FoodData (the host is served by no registry): a player's hunger bar, full
// (20) on joining.
package net.minecraft.world.food;

public class FoodData {
    /**
     * Fixed here; Minecraft's drains and refills.
     */
    private int foodLevel = 20;

    public int getFoodLevel() { return foodLevel; }
}
