// Stand-in for KubeJS 2001.6 (Minecraft 1.20.1): a named group of event handlers, such as ServerEvents.
package dev.latvian.mods.kubejs.event;

import dev.latvian.mods.kubejs.script.ScriptType;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

public class EventGroup {
    public static final Map<String, EventGroup> REGISTERED = new LinkedHashMap<>();

    public final String name;
    public final Map<String, EventHandler> handlers = new LinkedHashMap<>();

    private EventGroup(String name) {
        this.name = name;
    }

    public static EventGroup of(String name) {
        return new EventGroup(name);
    }

    public EventHandler server(String name, Supplier<Class<? extends EventJS>> eventType) {
        // The event class supplier is ignored, while KubeJS uses it to type the events that
        // scripts receive.
        EventHandler handler = new EventHandler(this.name + "." + name, ScriptType.SERVER);
        handlers.put(name, handler);
        return handler;
    }

    public void register() {
        REGISTERED.put(name, this);
    }

    /** Forgets the registered groups and every script listener. */
    public static void reset() {
        REGISTERED.clear();
        EventHandler.ALL.forEach(h -> h.listeners.clear());
    }
}
