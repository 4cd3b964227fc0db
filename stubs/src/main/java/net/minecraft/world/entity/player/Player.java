// Stand-in for Minecraft's Player (the host is served by no registry): a player's profile,
// inventory, abilities and messages, saved with the player.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private boolean shiftKeyDown;
    private final net.minecraft.world.inventory.PlayerEnderChestContainer enderChestInventory = new net.minecraft.world.inventory.PlayerEnderChestContainer();
    public final net.minecraft.world.inventory.InventoryMenu inventoryMenu = new net.minecraft.world.inventory.InventoryMenu();
    public net.minecraft.world.inventory.AbstractContainerMenu containerMenu = inventoryMenu;

    protected Player(Level level, GameProfile gameProfile) {
        super(level);
        this.gameProfile = gameProfile;
        this.uuid = gameProfile.getId();
    }

    public int experienceLevel;
    private final net.minecraft.world.food.FoodData foodData = new net.minecraft.world.food.FoodData();

    public GameProfile getGameProfile() { return gameProfile; }

    public net.minecraft.world.food.FoodData getFoodData() { return foodData; }

    public Inventory getInventory() { return inventory; }

    public Abilities getAbilities() { return abilities; }

    public net.minecraft.world.inventory.PlayerEnderChestContainer getEnderChestInventory() { return enderChestInventory; }

    @Override public Component getName() { return Component.literal(gameProfile.getName()); }

    public String getScoreboardName() { return gameProfile.getName(); }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelected() : inventory.offhand.get(0);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) inventory.items.set(inventory.selected, stack);
        else inventory.offhand.set(0, stack);
    }

    public ItemStack getMainHandItem() { return getItemInHand(InteractionHand.MAIN_HAND); }

    public ItemStack getOffhandItem() { return getItemInHand(InteractionHand.OFF_HAND); }

    /** Throws [stack] out of the player as an item entity in the world (null if it was empty). */
    public net.minecraft.world.entity.item.ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        if (stack.isEmpty()) return null;
        // Spawns the item with no motion, pickup delay or thrower, unlike the game's drop, which
        // throws it forward.
        var entity = new net.minecraft.world.entity.item.ItemEntity(level(), getX(), getY() + 1.3, getZ(), stack);
        level().addFreshEntity(entity);
        return entity;
    }

    public boolean isShiftKeyDown() { return shiftKeyDown; }

    public void setShiftKeyDown(boolean down) { shiftKeyDown = down; }

    /**
     * Follows the shift key, while the game's player checks for the crouching pose.
     */
    public boolean isCrouching() { return shiftKeyDown; }

    /**
     * Both read the abilities or a fixed false, while the game's player asks its game mode.
     */
    public boolean isCreative() { return abilities.instabuild; }

    public boolean isSpectator() { return false; }

    @Override public float getEyeHeight() { return 1.62f; }

    /** A sound only this player hears. */
    public void playNotifySound(net.minecraft.sounds.SoundEvent sound, net.minecraft.sounds.SoundSource source, float volume, float pitch) {
        standin.Sounds.play(sound);
    }

    /** A chat line (or, with [actionBar], the action bar) for this player. */
    public abstract void displayClientMessage(Component message, boolean actionBar);

    /**
     * Leaves out the experience level, food and abilities, which the game's player also saves.
     */
    @Override protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.put("Inventory", inventory.save(new ListTag()));
        tag.putInt("SelectedItemSlot", inventory.selected);
        tag.put("EnderItems", enderChestInventory.createTag());
    }

    @Override protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        inventory.load(tag.getList("Inventory", Tag.TAG_COMPOUND));
        inventory.selected = tag.getInt("SelectedItemSlot");
        enderChestInventory.fromTag(tag.getList("EnderItems", Tag.TAG_COMPOUND));
    }
}
