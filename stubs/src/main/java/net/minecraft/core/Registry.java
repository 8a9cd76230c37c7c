// Stand-in for Registry (not the real Minecraft): id <-> value lookups, optionally creating values for unknown ids.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class Registry<T> {
    private final Identifier name;
    private final Function<Identifier, T> factory;
    private final Map<Identifier, Holder.Reference<T>> byId = new HashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new HashMap<>();

    /** Stand-in hook: a registry named {@code name}; {@code factory} creates values for unknown ids, or is null. */
    public Registry(Identifier name, Function<Identifier, T> factory) {
        this.name = name;
        this.factory = factory;
    }

    /** Stand-in hook: registers {@code value} under {@code id}. */
    public Holder.Reference<T> register(Identifier id, T value) {
        Holder.Reference<T> reference = new Holder.Reference<>(ResourceKey.create(name, id), value);
        byId.put(id, reference);
        byValue.put(value, reference);
        return reference;
    }

    public Optional<Holder.Reference<T>> get(Identifier id) {
        // With a factory set, an unknown id is created and registered here, while Minecraft's get
        // gives an empty result for it.
        if (!byId.containsKey(id) && factory != null) {
            register(id, factory.apply(id));
        }
        return Optional.ofNullable(byId.get(id));
    }

    /** The value for {@code id}, or null when there is none. */
    public T getValue(Identifier id) {
        return get(id).map(Holder.Reference::value).orElse(null);
    }

    /** The id of a registered value, or null. */
    public Identifier getKey(T value) {
        Holder.Reference<T> reference = byValue.get(value);
        return reference == null ? null : reference.key().identifier();
    }

    public Holder.Reference<T> wrapAsHolder(T value) {
        return byValue.get(value);
    }
}
