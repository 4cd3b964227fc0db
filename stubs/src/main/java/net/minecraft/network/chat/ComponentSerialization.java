// Stand-in for Minecraft's ComponentSerialization (the host is served by no registry): chat components
// on the wire. A literal keeps its text, a translatable its key and arguments (sent as text), so
// the receiver translates it in its own language; siblings follow; the style is not sent.
package net.minecraft.network.chat;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public final class ComponentSerialization {
    private ComponentSerialization() {}

    public static final StreamCodec<RegistryFriendlyByteBuf, Component> TRUSTED_STREAM_CODEC =
            StreamCodec.of(ComponentSerialization::write, ComponentSerialization::read);

    private static void write(RegistryFriendlyByteBuf buf, Component c) {
        MutableComponent m = c instanceof MutableComponent mc ? mc : Component.literal(c.getString());
        buf.writeBoolean(m.getKey() != null);
        if (m.getKey() == null) {
            buf.writeUtf(m.getContentsString());
        } else {
            buf.writeUtf(m.getKey());
            buf.writeVarInt(m.getArgs().length);
            for (Object arg : m.getArgs()) buf.writeUtf(arg instanceof Component a ? a.getString() : String.valueOf(arg));
        }
        buf.writeVarInt(m.getSiblings().size());
        for (Component s : m.getSiblings()) write(buf, s);
    }

    private static Component read(RegistryFriendlyByteBuf buf) {
        MutableComponent m;
        if (buf.readBoolean()) {
            String key = buf.readUtf();
            Object[] args = new Object[buf.readVarInt()];
            for (int i = 0; i < args.length; i++) args[i] = buf.readUtf();
            m = Component.translatable(key, args);
        } else {
            m = Component.literal(buf.readUtf());
        }
        for (int i = buf.readVarInt(); i > 0; i--) m.append(read(buf));
        return m;
    }
}
