// Stand-in for Minecraft's HolderSet (the host is served by no registry): a fixed set of registry
// holders, such as the biomes a structure generates in.
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;

public final class HolderSet<T> implements Iterable<Holder<T>> {
    private final List<Holder<T>> contents;

    private HolderSet(List<Holder<T>> contents) { this.contents = contents; }

    @SafeVarargs
    public static <T> HolderSet<T> direct(Holder<T>... holders) { return new HolderSet<>(List.of(holders)); }

    public static <T> HolderSet<T> direct(List<? extends Holder<T>> holders) { return new HolderSet<>(List.copyOf(holders)); }

    public boolean contains(Holder<T> holder) { return contents.contains(holder); }

    @Override public Iterator<Holder<T>> iterator() { return contents.iterator(); }
}
