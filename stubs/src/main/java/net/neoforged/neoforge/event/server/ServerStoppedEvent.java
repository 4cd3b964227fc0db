// Stand-in for NeoForge's ServerStoppedEvent (the host is served by no registry).
package net.neoforged.neoforge.event.server;

import net.neoforged.bus.api.Event;

public class ServerStoppedEvent extends Event {}
