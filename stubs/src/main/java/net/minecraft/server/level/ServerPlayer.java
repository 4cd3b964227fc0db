// Stand-in for Minecraft's ServerPlayer (the host is served by no registry): a player on the server.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import standin.Chat;

public class ServerPlayer extends Player {
    public final MinecraftServer server;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
    }

    private int containerCounter;

    /** Opens [provider]'s menu for the player (the client shows its container screen). */
    public java.util.OptionalInt openMenu(net.minecraft.world.MenuProvider provider) {
        containerCounter = containerCounter % 100 + 1;
        containerMenu = provider.createMenu(containerCounter, getInventory(), this);
        standin.Menus.opened(this, provider.getDisplayName(), containerMenu);
        return java.util.OptionalInt.of(containerCounter);
    }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }

    /** The player as a command source, at their permission level. */
    public net.minecraft.commands.CommandSourceStack createCommandSourceStack() { return net.minecraft.commands.CommandSourceStack.of(this); }

    public void sendSystemMessage(Component message) { displayClientMessage(message, false); }

    @Override public void displayClientMessage(Component message, boolean actionBar) { Chat.add(getUUID(), message, actionBar); }

    /** A sound only this player hears. */
    public void playNotifySound(net.minecraft.sounds.SoundEvent sound, net.minecraft.sounds.SoundSource source, float volume, float pitch) {
        standin.Sounds.play(sound);
    }

    public boolean hasPermissions(int level) { return server.getProfilePermissions(getGameProfile()) >= level; }

    /** Copies what survives a respawn from the player being replaced. */
    public void restoreFrom(ServerPlayer old, boolean keepEverything) {
        // keepEverything is ignored and the inventory is always copied; the game copies it only on
        // keepEverything or the keepInventory rule.
        getInventory().load(old.getInventory().save(new net.minecraft.nbt.ListTag()));
    }
}
