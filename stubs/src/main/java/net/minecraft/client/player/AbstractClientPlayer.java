// Stand-in for Minecraft's AbstractClientPlayer (the host is served by no registry).
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import standin.Chat;

public abstract class AbstractClientPlayer extends Player {
    protected AbstractClientPlayer(ClientLevel level, GameProfile profile) { super(level, profile); }

    @Override public void displayClientMessage(Component message, boolean actionBar) { Chat.add(getUUID(), message, actionBar); }
}
