// Stand-in for NeoForge's IModBusEvent (the host is served by no registry): events posted on a mod's bus.
package net.neoforged.fml.event;

public interface IModBusEvent {}
