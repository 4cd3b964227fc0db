// Stand-in for NeoForge's ServerStartingEvent (the host is served by no registry).
package net.neoforged.neoforge.event.server;

import net.neoforged.bus.api.Event;

public class ServerStartingEvent extends Event {}
