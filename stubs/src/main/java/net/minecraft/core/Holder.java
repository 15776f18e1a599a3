// Stand-in for Minecraft's Holder: a value, with its key and tags when it comes from a registry.
package net.minecraft.core;

import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    T value();

    default boolean is(TagKey<T> tag) { return false; }

    default Stream<TagKey<T>> tags() { return Stream.empty(); }

    record Direct<T>(T value) implements Holder<T> {}

    final class Reference<T> implements Holder<T> {
        private final Registry<T> owner;
        private final ResourceKey<T> key;
        private final T value;

        Reference(Registry<T> owner, ResourceKey<T> key, T value) {
            this.owner = owner;
            this.key = key;
            this.value = value;
        }

        @Override public T value() { return value; }
        public ResourceKey<T> key() { return key; }
        @Override public boolean is(TagKey<T> tag) { return owner.isInTag(value, tag.location()); }
        @Override public Stream<TagKey<T>> tags() { return owner.tagsOf(value); }
    }
}
