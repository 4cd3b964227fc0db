// Stand-in for NeoForge's IPayloadHandler (the host is served by no registry).
package net.neoforged.neoforge.network.handling;

@FunctionalInterface
public interface IPayloadHandler<T> {
    void handle(T payload, IPayloadContext context);
}
