// Stand-in for Forge 47: a registry of ids and values, with the entry an unknown id gives.
package net.minecraftforge.registries;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

import net.minecraft.resources.ResourceLocation;

public class ForgeRegistry<T> {
    private final BiMap<ResourceLocation, T> entries = HashBiMap.create();
    private final ResourceLocation defaultKey;

    public ForgeRegistry(ResourceLocation defaultKey) {
        this.defaultKey = defaultKey;
    }

    public ResourceLocation getKey(T value) {
        return entries.inverse().get(value);
    }

    /** The default entry (air, the empty fluid) when the id is not registered. */
    public T getValue(ResourceLocation id) {
        return entries.containsKey(id) ? entries.get(id) : entries.get(defaultKey);
    }

    public boolean containsKey(ResourceLocation id) {
        return entries.containsKey(id);
    }

    public T register(ResourceLocation id, T value) {
        entries.put(id, value);
        return value;
    }

    public void reset() {
        entries.clear();
    }
}
