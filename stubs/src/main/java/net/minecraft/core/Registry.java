// Stand-in for Minecraft's Registry: values by Identifier in registration order, with tags.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public class Registry<T> implements Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Identifier defaultKey;
    private final Map<Identifier, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final Map<Identifier, List<T>> tags = new LinkedHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key, Identifier defaultKey) {
        this.key = key;
        this.defaultKey = defaultKey;
    }

    public static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
        registry.add(id, value);
        return value;
    }

    /**
     * Only duplicate ids are rejected and nothing is ever frozen. A value added twice silently
     * rebinds its reverse lookup. The game's registries reject duplicate values and any add after
     * freezing.
     */
    public Holder.Reference<T> add(Identifier id, T value) {
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate " + id + " in " + key.identifier());
        Holder.Reference<T> holder = new Holder.Reference<>(this, ResourceKey.create(key, id), value);
        byId.put(id, holder);
        byValue.put(value, holder);
        return holder;
    }

    public void bindTag(Identifier tag, List<T> values) { tags.put(tag, new ArrayList<>(values)); }
    public ResourceKey<? extends Registry<T>> key() { return key; }
    @Override public Iterator<T> iterator() { return byId.values().stream().map(Holder.Reference::value).iterator(); }
    public boolean containsKey(Identifier id) { return byId.containsKey(id); }
    public Optional<Holder.Reference<T>> get(Identifier id) { return Optional.ofNullable(byId.get(id)); }
    public Optional<Holder.Reference<T>> get(ResourceKey<T> key) { return get(key.identifier()); }

    public Identifier getKey(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder != null ? holder.key().identifier() : defaultKey;
    }

    public T getValue(Identifier id) {
        Holder.Reference<T> holder = byId.containsKey(id) ? byId.get(id) : defaultKey == null ? null : byId.get(defaultKey);
        return holder == null ? null : holder.value();
    }

    public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder != null ? holder : new Holder.Direct<>(value);
    }

    public Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        Set<Map.Entry<ResourceKey<T>, T>> entries = new LinkedHashSet<>();
        byId.values().forEach(h -> entries.add(Map.entry(h.key(), h.value())));
        return entries;
    }

    public Optional<HolderSet.Named<T>> get(TagKey<T> tag) {
        return Optional.ofNullable(tags.get(tag.location()))
            .map(values -> new HolderSet.Named<>(tag, values.stream().map(this::wrapAsHolder).toList()));
    }

    boolean isInTag(T value, Identifier tag) {
        return tags.getOrDefault(tag, List.of()).stream().anyMatch(v -> v == value);
    }

    Stream<TagKey<T>> tagsOf(T value) {
        return tags.keySet().stream().filter(tag -> isInTag(value, tag)).map(tag -> TagKey.create(key, tag));
    }
}
