// Stand-in for ResourceKey (not the real Minecraft): a registry entry's id together with its registry's id.
package net.minecraft.resources;

public final class ResourceKey<T> {
    private final Identifier registry;
    private final Identifier identifier;

    private ResourceKey(Identifier registry, Identifier identifier) {
        this.registry = registry;
        this.identifier = identifier;
    }

    /** Stand-in hook: the key of {@code identifier} in the registry named {@code registry}. */
    public static <T> ResourceKey<T> create(Identifier registry, Identifier identifier) {
        // A new key each call, equal only to itself; Minecraft interns keys.
        return new ResourceKey<>(registry, identifier);
    }

    public Identifier identifier() {
        return identifier;
    }

    @Override
    public String toString() {
        return "ResourceKey[" + registry + " / " + identifier + "]";
    }
}
