// Stand-in for NeoForge's IPayloadContext (the host is served by no registry): who a payload came
// from.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** The sending player on the server; the local player on the client. */
    Player player();
}
