// Stand-in for NeoForge's ServerStoppingEvent (the host is served by no registry).
package net.neoforged.neoforge.event.server;

import net.neoforged.bus.api.Event;

public class ServerStoppingEvent extends Event {}
