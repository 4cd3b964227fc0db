// The launcher's connection between the integrated server and its clients (part of the stand-in
// host): every mod payload is encoded to real bytes with its registered codec, queued, decoded by
// its id on the receiving side and handed to its handler on that side's thread at its next tick.
// A player with a client (connect) has its packets queued for that client; the queue of the client
// the console plays (Minecraft's player) is handled at each client tick, another client's waits
// until the console switches to it (Clients). A player without a client has its packets decoded
// and kept in received(player), and such a player's packets are sent with sendToServerAs. The
// host's own packets (Cobblemon's) are kept in received(player) as sent; a client also handles them.
package standin;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class Network {
    public enum Direction { TO_SERVER, TO_CLIENT }

    private record Entry(StreamCodec<? super RegistryFriendlyByteBuf, ? extends CustomPacketPayload> codec,
                         IPayloadHandler<CustomPacketPayload> handler, Direction direction) {}

    private record Sent(UUID player, byte[] bytes) {}

    private static final Map<ResourceLocation, Entry> ENTRIES = new ConcurrentHashMap<>();
    private static final Deque<Sent> TO_SERVER = new ArrayDeque<>();
    private static final Map<UUID, Deque<byte[]>> TO_CLIENT = new ConcurrentHashMap<>();
    private static final Map<UUID, Deque<CustomPacketPayload>> HOST_TO_CLIENT = new ConcurrentHashMap<>();
    private static final Map<UUID, List<CustomPacketPayload>> RECEIVED = new ConcurrentHashMap<>();

    private Network() {}

    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, Direction direction) {
        // Each payload id holds one direction, so registering the same id again for the other
        // direction throws here, unlike NeoForge, where playBidirectional serves both directions
        // with one codec and handler.
        if (ENTRIES.putIfAbsent(type.id(), new Entry(codec, (IPayloadHandler<CustomPacketPayload>) handler, direction)) != null) {
            throw new IllegalStateException("Payload " + type.id() + " registered twice");
        }
    }

    public static boolean isRegistered(ResourceLocation id, Direction direction) {
        Entry e = ENTRIES.get(id);
        return e != null && e.direction == direction;
    }

    /** Sent by the local client's player. */
    public static void sendToServer(CustomPacketPayload payload) {
        Player local = Minecraft.getInstance().player;
        if (local == null) throw new IllegalStateException("No client connection to send " + payload.type().id());
        sendToServerAs(local.getUUID(), payload);
    }

    /** Sent by the client of the player with [player]'s UUID (the local one or another). */
    public static synchronized void sendToServerAs(UUID player, CustomPacketPayload payload) {
        TO_SERVER.add(new Sent(player, encode(payload, Direction.TO_SERVER)));
    }

    public static synchronized void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        if (!isRegistered(payload.type().id(), Direction.TO_CLIENT)) {
            // Not one of the mod's payloads (the host's own, such as Cobblemon's): kept as sent.
            RECEIVED.computeIfAbsent(player.getUUID(), k -> new ArrayList<>()).add(payload);
            Deque<CustomPacketPayload> host = HOST_TO_CLIENT.get(player.getUUID());
            if (host != null) host.add(payload);
            return;
        }
        byte[] bytes = encode(payload, Direction.TO_CLIENT);
        Deque<byte[]> client = TO_CLIENT.get(player.getUUID());
        if (client != null) {
            client.add(bytes);
        } else {
            RECEIVED.computeIfAbsent(player.getUUID(), k -> new ArrayList<>()).add(decode(bytes, Direction.TO_CLIENT).payload);
        }
    }

    /**
     * [player] has a client from now on: its packets are queued for it, first the mod's packets it
     * was sent before, which leave received(player).
     */
    public static synchronized void connect(UUID player) {
        Deque<byte[]> queue = new ArrayDeque<>();
        List<CustomPacketPayload> kept = RECEIVED.getOrDefault(player, new ArrayList<>());
        for (CustomPacketPayload p : kept) if (isRegistered(p.type().id(), Direction.TO_CLIENT)) queue.add(encode(p, Direction.TO_CLIENT));
        kept.removeIf(p -> isRegistered(p.type().id(), Direction.TO_CLIENT));
        TO_CLIENT.putIfAbsent(player, queue);
        HOST_TO_CLIENT.putIfAbsent(player, new ArrayDeque<>());
    }

    /** [player]'s client left: what it was still to handle is dropped. */
    public static synchronized void disconnect(UUID player) {
        TO_CLIENT.remove(player);
        HOST_TO_CLIENT.remove(player);
    }

    /** What the client of [player] has been sent and did not handle (a player without a client, or host packets). */
    public static synchronized List<CustomPacketPayload> received(Player player) {
        return RECEIVED.computeIfAbsent(player.getUUID(), k -> new ArrayList<>());
    }

    @SuppressWarnings("unchecked")
    private static byte[] encode(CustomPacketPayload payload, Direction direction) {
        ResourceLocation id = payload.type().id();
        Entry e = ENTRIES.get(id);
        if (e == null || e.direction != direction) {
            throw new UnsupportedOperationException("Payload " + id + " is not registered to go " + direction);
        }
        ByteBuf raw = Unpooled.buffer();
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(raw, Host.registryAccess());
        buf.writeUtf(id.toString());
        ((StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload>) e.codec).encode(buf, payload);
        byte[] bytes = new byte[raw.readableBytes()];
        raw.readBytes(bytes);
        return bytes;
    }

    private record Decoded(CustomPacketPayload payload, Entry entry) {}

    private static Decoded decode(byte[] bytes, Direction direction) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.wrappedBuffer(bytes), Host.registryAccess());
        ResourceLocation id = ResourceLocation.parse(buf.readUtf());
        Entry e = ENTRIES.get(id);
        if (e == null || e.direction != direction) throw new IllegalStateException("Unknown payload " + id);
        CustomPacketPayload payload = e.codec.decode(buf);
        if (buf.isReadable()) {
            throw new IllegalStateException("Payload " + id + " left " + buf.readableBytes() + " bytes unread");
        }
        return new Decoded(payload, e);
    }

    /** The server's part of its tick: handles what clients sent. */
    public static void deliverToServer() {
        List<Sent> batch;
        synchronized (Network.class) {
            batch = new ArrayList<>(TO_SERVER);
            TO_SERVER.clear();
        }
        for (Sent s : batch) {
            ServerPlayer player = Host.server().getPlayerList().getPlayer(s.player);
            if (player == null) continue;
            Decoded d = decode(s.bytes, Direction.TO_SERVER);
            d.entry.handler.handle(d.payload, new Context(player));
        }
    }

    /** The client's part of its tick: handles what the server sent to the client's player. */
    public static void deliverToClient() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        List<byte[]> batch;
        List<CustomPacketPayload> host;
        synchronized (Network.class) {
            Deque<byte[]> queue = TO_CLIENT.getOrDefault(mc.player.getUUID(), new ArrayDeque<>());
            batch = new ArrayList<>(queue);
            queue.clear();
            Deque<CustomPacketPayload> hostQueue = HOST_TO_CLIENT.getOrDefault(mc.player.getUUID(), new ArrayDeque<>());
            host = new ArrayList<>(hostQueue);
            hostQueue.clear();
        }
        for (CustomPacketPayload p : host) if (mc.player != null) com.cobblemon.mod.common.CobblemonNetwork.INSTANCE.handleOnClient(p, mc);
        for (byte[] bytes : batch) {
            if (mc.player == null) break;
            Decoded d = decode(bytes, Direction.TO_CLIENT);
            d.entry.handler.handle(d.payload, new Context(mc.player));
        }
    }

    /** Forgets everything queued and kept (a new session). Registrations stay. */
    public static synchronized void reset() {
        TO_SERVER.clear();
        TO_CLIENT.clear();
        HOST_TO_CLIENT.clear();
        RECEIVED.clear();
    }

    private record Context(Player player) implements IPayloadContext {}
}
