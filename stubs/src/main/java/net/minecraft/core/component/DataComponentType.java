// Stand-in for Minecraft's DataComponentType (the host is served by no registry): a kind of value an
// item stack carries. A persistent type knows how to save its value to a tag and read it back.
package net.minecraft.core.component;

import java.util.function.Function;
import net.minecraft.nbt.Tag;

public final class DataComponentType<T> {
    private final String name;
    private final Function<T, Tag> save;
    private final Function<Tag, T> load;

    public DataComponentType(String name, Function<T, Tag> save, Function<Tag, T> load) {
        this.name = name;
        this.save = save;
        this.load = load;
    }

    public String name() { return name; }

    public boolean isTransient() { return save == null; }

    public Tag save(T value) { return save.apply(value); }

    public T load(Tag tag) { return load.apply(tag); }

    @Override public String toString() { return name; }
}
