// Stand-in for Minecraft's Holder (the host is served by no registry): a registry value with its
// key and the tags it is bound to.
package net.minecraft.core;

import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    T value();

    Optional<ResourceKey<T>> unwrapKey();

    Stream<TagKey<T>> tags();

    /** A value outside any registry: no key, no tags. */
    static <T> Holder<T> direct(T value) {
        return new Holder<>() {
            @Override public T value() { return value; }

            @Override public Optional<ResourceKey<T>> unwrapKey() { return Optional.empty(); }

            @Override public Stream<TagKey<T>> tags() { return Stream.empty(); }
        };
    }

    default boolean is(ResourceKey<T> key) { return unwrapKey().map(key::equals).orElse(false); }

    final class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private final T value;
        private final Set<TagKey<T>> tags = new LinkedHashSet<>();

        Reference(ResourceKey<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        public ResourceKey<T> key() { return key; }

        @Override public T value() { return value; }

        @Override public Optional<ResourceKey<T>> unwrapKey() { return Optional.of(key); }

        /**
         * Every tag ever bound; this stub only adds, while the game replaces a reference's tags on
         * rebind.
         */
        @Override public Stream<TagKey<T>> tags() { return tags.stream(); }

        /** The data pack's part: binds this value to a tag. */
        public void bindTag(TagKey<T> tag) { tags.add(tag); }

        @Override public String toString() { return "Reference{" + key.location() + "}"; }
    }
}
