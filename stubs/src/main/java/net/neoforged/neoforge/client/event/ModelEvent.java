// Stand-in for NeoForge's ModelEvent (the host is served by no registry): RegisterAdditional asks for
// models no item or block names, which the model manager then bakes too.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public abstract class ModelEvent extends Event {
    public static class RegisterAdditional extends ModelEvent implements IModBusEvent {
        private final ModelManager models;

        public RegisterAdditional(ModelManager models) { this.models = models; }

        public void register(ModelResourceLocation model) { models.bakeAdditional(model); }
    }
}
