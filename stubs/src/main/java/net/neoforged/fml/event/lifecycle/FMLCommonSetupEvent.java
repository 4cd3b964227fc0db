// Stand-in for NeoForge's FMLCommonSetupEvent (the host is served by no registry).
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class FMLCommonSetupEvent extends Event implements IModBusEvent {
    /** Runs [work] after the event; the launcher posts setup on its main thread, so at once. */
    public void enqueueWork(Runnable work) { work.run(); }
}
