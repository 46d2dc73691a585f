// Stand-in for KubeJS 2001.6 (Minecraft 1.20.1): where plugins bind objects to global script names.
package dev.latvian.mods.kubejs.script;

import java.util.Map;

public class BindingsEvent {
    private final Map<String, Object> bindings;

    public BindingsEvent(Map<String, Object> bindings) {
        this.bindings = bindings;
    }

    public void add(String name, Object value) {
        bindings.put(name, value);
    }
}
