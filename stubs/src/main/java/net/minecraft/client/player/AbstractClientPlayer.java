// Stand-in for Minecraft's AbstractClientPlayer (the host is served by no registry).
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import standin.Chat;

public abstract class AbstractClientPlayer extends Player {
    protected AbstractClientPlayer(ClientLevel level, GameProfile profile) { super(level, profile); }

    /** This host fetches no skins from a profile server: every player wears a default skin. */
    public PlayerSkin getSkin() { return DefaultPlayerSkin.get(getUUID()); }

    @Override public void displayClientMessage(Component message, boolean actionBar) { Chat.add(getUUID(), message, actionBar); }
}
