// Stand-in for Minecraft's LocalPlayer (the host is served by no registry): the client's own player, with
// the operator level the server gave it.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.multiplayer.ClientLevel;

public class LocalPlayer extends AbstractClientPlayer {
    private int permissionLevel;

    public LocalPlayer(ClientLevel level, GameProfile profile) { super(level, profile); }

    /** The operator level the server told the client (kept in step by the launcher). */
    public boolean hasPermissions(int level) { return permissionLevel >= level; }

    public void setPermissionLevel(int level) { permissionLevel = level; }
}
