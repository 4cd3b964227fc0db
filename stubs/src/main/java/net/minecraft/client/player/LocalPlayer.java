// Stand-in for Minecraft's LocalPlayer (the host is served by no registry): the client's own player,
// with the permission level the server last told it; the mouse turns its head, and its body follows
// once the head is more than 50 degrees off.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.multiplayer.ClientLevel;

public class LocalPlayer extends AbstractClientPlayer {
    private int permissionLevel;

    public LocalPlayer(ClientLevel level, GameProfile profile) { super(level, profile); }

    /** The launcher's part: the server tells the client its operator level. */
    public void setPermissionLevel(int level) { permissionLevel = level; }

    public boolean hasPermissions(int level) { return permissionLevel >= level; }

    @Override public void turn(double yRotDelta, double xRotDelta) {
        super.turn(yRotDelta, xRotDelta);
        yHeadRot = getYRot();
        yBodyRot = yHeadRot - Math.max(-50f, Math.min(50f, net.minecraft.util.Mth.wrapDegrees(yHeadRot - yBodyRot)));
    }
}
