// Stand-in for DataFixerUpper's Pair (the host is served by no registry): two values, of which only
// the first is read, so only it is kept.
package com.mojang.datafixers.util;

public final class Pair<F, S> {
    private final F first;

    public Pair(F first, S second) { this.first = first; }

    public static <F, S> Pair<F, S> of(F first, S second) { return new Pair<>(first, second); }

    public F getFirst() { return first; }
}
