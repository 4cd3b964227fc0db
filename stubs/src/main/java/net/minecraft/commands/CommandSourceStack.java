// Stand-in for Minecraft's CommandSourceStack (the host is served by no registry): who runs a
// command (a player or the server console), at which permission level, and where replies go.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import standin.Chat;

public class CommandSourceStack {
    /** The UUID under which the server console's replies are recorded. */
    public static final java.util.UUID CONSOLE = new java.util.UUID(0L, 0L);
    private final MinecraftServer server;
    private final ServerPlayer player;
    private final int permissionLevel;
    private final boolean silent;

    public CommandSourceStack(MinecraftServer server, ServerPlayer player, int permissionLevel) {
        this(server, player, permissionLevel, false);
    }

    private CommandSourceStack(MinecraftServer server, ServerPlayer player, int permissionLevel, boolean silent) {
        this.server = server;
        this.player = player;
        this.permissionLevel = permissionLevel;
        this.silent = silent;
    }

    public static CommandSourceStack of(ServerPlayer player) {
        return new CommandSourceStack(player.server, player, player.server.getProfilePermissions(player.getGameProfile()));
    }

    /** The server console at operator level 4. */
    public static CommandSourceStack console(MinecraftServer server) { return new CommandSourceStack(server, null, 4); }

    /** The same source with its replies dropped. */
    public CommandSourceStack withSuppressedOutput() { return new CommandSourceStack(server, player, permissionLevel, true); }

    public MinecraftServer getServer() { return server; }

    public ServerPlayer getPlayer() { return player; }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException("A player is required to run this command here");
        return player;
    }

    public boolean hasPermission(int level) { return permissionLevel >= level; }

    public String getTextName() { return player != null ? player.getGameProfile().getName() : "Server"; }

    /**
     * broadcastToOps is ignored, so only this source gets the reply, where the game also tells
     * other operators.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToOps) {
        if (silent) return;
        Chat.add(player != null ? player.getUUID() : CONSOLE, message.get(), false);
    }

    public void sendFailure(Component message) {
        if (silent) return;
        Chat.add(player != null ? player.getUUID() : CONSOLE, Component.empty().append(message).withStyle(net.minecraft.ChatFormatting.RED), false);
    }
}
