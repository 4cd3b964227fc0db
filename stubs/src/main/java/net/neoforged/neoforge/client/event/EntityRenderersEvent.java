// Stand-in for NeoForge's EntityRenderersEvent (the host is served by no registry): AddLayers hands
// out the player renderers (one per arm model) so mods can add layers to them.
package net.neoforged.neoforge.client.event;

import java.util.Set;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public abstract class EntityRenderersEvent extends Event {
    public static class AddLayers extends EntityRenderersEvent implements IModBusEvent {
        private final EntityRenderDispatcher dispatcher;

        public AddLayers(EntityRenderDispatcher dispatcher) { this.dispatcher = dispatcher; }

        public Set<PlayerSkin.Model> getSkins() { return dispatcher.getSkinMap().keySet(); }

        public EntityRenderer<? extends Player> getSkin(PlayerSkin.Model model) { return dispatcher.getSkinMap().get(model); }
    }
}
