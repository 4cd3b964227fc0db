// The launcher's voice-chat mod (part of the stand-in host): when "voicechat" is among the loaded
// mods, it constructs the @ForgeVoicechatPlugin classes the scan found, hands each the API and its
// event registration, and runs a voice server beside the integrated server, where every online
// player has a connection and groups are kept as the mod keeps them. Tests read groupOf(player); the
// console shows each change of a player's group.
package standin;

import de.maxhenkel.voicechat.api.Group;
import de.maxhenkel.voicechat.api.VoicechatApi;
import de.maxhenkel.voicechat.api.VoicechatConnection;
import de.maxhenkel.voicechat.api.VoicechatPlugin;
import de.maxhenkel.voicechat.api.VoicechatServerApi;
import de.maxhenkel.voicechat.api.events.Event;
import de.maxhenkel.voicechat.api.events.EventRegistration;
import de.maxhenkel.voicechat.api.events.VoicechatServerStartedEvent;
import de.maxhenkel.voicechat.api.events.VoicechatServerStoppedEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import net.minecraft.server.MinecraftServer;

public final class VoiceChat {
    private record Listener(Class<?> type, Consumer<Object> action) {}

    private static final List<Listener> LISTENERS = new ArrayList<>();
    private static final Map<UUID, Group> GROUPS = new ConcurrentHashMap<>();
    private static final Map<UUID, UUID> MEMBER_GROUP = new ConcurrentHashMap<>();
    private static ServerApi api;

    private VoiceChat() {}

    /** Constructs the plugins and lets them register their listeners. */
    @SuppressWarnings("unchecked")
    static void load(List<String> pluginClasses) {
        VoicechatApi common = new VoicechatApi() {};
        for (String name : pluginClasses) {
            try {
                VoicechatPlugin plugin = (VoicechatPlugin) Class.forName(name).getConstructor().newInstance();
                plugin.initialize(common);
                plugin.registerEvents(new EventRegistration() {
                    @Override public <T extends Event> void registerEvent(Class<T> type, Consumer<T> action) {
                        LISTENERS.add(new Listener(type, e -> action.accept((T) e)));
                    }
                });
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Could not load voice-chat plugin " + name, e);
            }
        }
    }

    static void serverStarted(MinecraftServer server) {
        if (!net.neoforged.fml.ModList.get().isLoaded("voicechat")) return;
        api = new ServerApi(server);
        VoicechatServerApi started = api;
        post(VoicechatServerStartedEvent.class, (VoicechatServerStartedEvent) () -> started);
    }

    static void serverStopped() {
        if (api == null) return;
        VoicechatServerApi stopped = api;
        post(VoicechatServerStoppedEvent.class, (VoicechatServerStoppedEvent) () -> stopped);
        api = null;
        GROUPS.clear();
        MEMBER_GROUP.clear();
    }

    private static void post(Class<?> type, Object event) {
        for (Listener l : LISTENERS) if (l.type.isAssignableFrom(type)) l.action.accept(event);
    }

    /** The group [player] talks in, or null. */
    public static Group groupOf(UUID player) {
        UUID id = MEMBER_GROUP.get(player);
        return id == null ? null : GROUPS.get(id);
    }

    private record SimpleGroup(UUID getId, String getName, boolean persistent) implements Group {}

    private static final class ServerApi implements VoicechatServerApi {
        private final MinecraftServer server;

        ServerApi(MinecraftServer server) { this.server = server; }

        @Override public VoicechatConnection getConnectionOf(UUID player) {
            if (server.getPlayerList().getPlayer(player) == null) return null;
            return new VoicechatConnection() {
                @Override public Group getGroup() { return groupOf(player); }

                @Override public void setGroup(Group group) {
                    System.out.println("[voice " + server.getPlayerList().getPlayer(player).getGameProfile().getName() + "] "
                            + (group == null ? "left the group" : "in group " + group.getName() + " (" + group.getId().toString().substring(0, 8) + ")"));
                    UUID old = MEMBER_GROUP.remove(player);
                    if (group != null) {
                        GROUPS.putIfAbsent(group.getId(), group);
                        MEMBER_GROUP.put(player, group.getId());
                    }
                    // A group that is not persistent goes when its last member leaves.
                    if (old != null && !MEMBER_GROUP.containsValue(old)
                            && GROUPS.get(old) instanceof SimpleGroup g && !g.persistent()) GROUPS.remove(old);
                }
            };
        }

        @Override public Group.Builder groupBuilder() {
            return new Group.Builder() {
                private String name = "";
                private boolean persistent;

                @Override public Group.Builder setName(String n) { name = n; return this; }

                // In this stub, setType and setHidden (below) change nothing, so every group built
                // here has no type or hidden flag, unlike Simple Voice Chat, whose groups keep
                // both.
                @Override public Group.Builder setType(Group.Type t) { return this; }

                @Override public Group.Builder setHidden(boolean h) { return this; }

                @Override public Group.Builder setPersistent(boolean p) { persistent = p; return this; }

                @Override public Group build() {
                    Group g = new SimpleGroup(UUID.randomUUID(), name, persistent);
                    GROUPS.put(g.getId(), g);
                    return g;
                }
            };
        }

        @Override public boolean removeGroup(UUID id) {
            MEMBER_GROUP.values().removeIf(id::equals);
            return GROUPS.remove(id) != null;
        }
    }
}
