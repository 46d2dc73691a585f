// Stand-in for Minecraft 1.20.1: a named-entry NBT compound.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class CompoundTag {
    private final Map<String, Object> entries = new LinkedHashMap<>();

    /** getBoolean: false when absent. */
    public boolean m_128471_(String key) {
        return entries.get(key) instanceof Boolean b && b;
    }

    /** putBoolean */
    public void m_128379_(String key, boolean value) {
        entries.put(key, value);
    }

    /** getAllKeys */
    public Set<String> m_128431_() {
        return entries.keySet();
    }

    /** contains */
    public boolean m_128441_(String key) {
        return entries.containsKey(key);
    }

    /** put */
    public void m_128365_(String key, CompoundTag value) {
        entries.put(key, value);
    }

    /** getCompound: empty when absent. */
    public CompoundTag m_128469_(String key) {
        return entries.get(key) instanceof CompoundTag t ? t : new CompoundTag();
    }

    public void putString(String key, String value) {
        entries.put(key, value);
    }

    /** The entries as SNBT, strings quoted. */
    @Override
    public String toString() {
        // Booleans print as true or false here, unlike Minecraft, which stores them as bytes and
        // prints 1b or 0b.
        return entries.entrySet().stream().map(e -> e.getKey() + ":" + (e.getValue() instanceof String s ? '"' + s + '"' : e.getValue()))
                .collect(Collectors.joining(",", "{", "}"));
    }
}
