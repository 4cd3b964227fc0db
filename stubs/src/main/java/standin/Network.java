// The launcher's connection between the integrated server and its clients (part of the stand-in
// host): every mod payload is encoded to real bytes with its registered codec, queued, decoded by
// its id on the receiving side and handed to its handler on that side's thread at its next tick.
// The local player's packets reach the client (Minecraft); another player's are decoded and kept
// in received(player), and such a player's packets are sent with sendToServerAs. The host's own
// packets (Cobblemon's) are kept in received(player) as sent; the local client also handles them.
package standin;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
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
    private static final Deque<byte[]> TO_LOCAL_CLIENT = new ArrayDeque<>();
    private static final Deque<CustomPacketPayload> HOST_TO_LOCAL_CLIENT = new ArrayDeque<>();
    private static final Map<UUID, List<CustomPacketPayload>> RECEIVED = new ConcurrentHashMap<>();

    private Network() {}

    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, Direction direction) {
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
            if (isLocal(player)) HOST_TO_LOCAL_CLIENT.add(payload);
            return;
        }
        byte[] bytes = encode(payload, Direction.TO_CLIENT);
        if (isLocal(player)) {
            TO_LOCAL_CLIENT.add(bytes);
        } else {
            RECEIVED.computeIfAbsent(player.getUUID(), k -> new ArrayList<>()).add(decode(bytes, Direction.TO_CLIENT).payload);
        }
    }

    private static boolean isLocal(ServerPlayer player) {
        Player local = Minecraft.getInstance().player;
        return local != null && local.getUUID().equals(player.getUUID());
    }

    /** What the client of [player] has been sent and did not handle (another player's client, or host packets). */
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
            d.entry.handler.handle(d.payload, new Context(player, Host.server()::execute, p -> sendToPlayer(player, p)));
        }
    }

    /** The client's part of its tick: handles what the server sent to the local player. */
    public static void deliverToClient() {
        List<byte[]> batch;
        List<CustomPacketPayload> host;
        synchronized (Network.class) {
            batch = new ArrayList<>(TO_LOCAL_CLIENT);
            TO_LOCAL_CLIENT.clear();
            host = new ArrayList<>(HOST_TO_LOCAL_CLIENT);
            HOST_TO_LOCAL_CLIENT.clear();
        }
        Minecraft mc = Minecraft.getInstance();
        for (CustomPacketPayload p : host) if (mc.player != null) com.cobblemon.mod.common.CobblemonNetwork.INSTANCE.handleOnClient(p, mc);
        for (byte[] bytes : batch) {
            if (mc.player == null) break;
            Decoded d = decode(bytes, Direction.TO_CLIENT);
            d.entry.handler.handle(d.payload, new Context(mc.player, mc::execute, Network::sendToServer));
        }
    }

    /** Forgets everything queued and kept (a new session). Registrations stay. */
    public static synchronized void reset() {
        TO_SERVER.clear();
        TO_LOCAL_CLIENT.clear();
        HOST_TO_LOCAL_CLIENT.clear();
        RECEIVED.clear();
    }

    private record Context(Player player, java.util.function.Consumer<Runnable> executor,
                           java.util.function.Consumer<CustomPacketPayload> replier) implements IPayloadContext {
        @Override public CompletableFuture<Void> enqueueWork(Runnable task) {
            CompletableFuture<Void> f = new CompletableFuture<>();
            executor.accept(() -> {
                task.run();
                f.complete(null);
            });
            return f;
        }

        @Override public void reply(CustomPacketPayload payload) { replier.accept(payload); }
    }
}
