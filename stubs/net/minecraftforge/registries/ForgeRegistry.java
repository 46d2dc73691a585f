// Stand-in for Forge 47: a registry of ids and values.
package net.minecraftforge.registries;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

import net.minecraft.resources.ResourceLocation;

public class ForgeRegistry<T> {
    private final BiMap<ResourceLocation, T> entries = HashBiMap.create();

    public ResourceLocation getKey(T value) {
        return entries.inverse().get(value);
    }

    public T getValue(ResourceLocation id) {
        return entries.get(id);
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
