// Stand-in for NeoForge's ServerStartedEvent (the host is served by no registry).
package net.neoforged.neoforge.event.server;

import net.neoforged.bus.api.Event;

public class ServerStartedEvent extends Event {}
