// Stand-in for NeoForge's ICapabilityProvider (the host is served by no registry).
package net.neoforged.neoforge.capabilities;

@FunctionalInterface
public interface ICapabilityProvider<O, C, T> {
    T getCapability(O object, C context);
}
