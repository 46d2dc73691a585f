// Stand-in for KubeJS 2001.6 (Minecraft 1.20.1): one event of a group; posting it calls what scripts of its type listen with.
package dev.latvian.mods.kubejs.event;

import dev.latvian.mods.kubejs.script.ScriptType;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class EventHandler {
    static final List<EventHandler> ALL = new ArrayList<>();

    public final String name;
    private final ScriptType scriptType;
    final List<Consumer<EventJS>> listeners = new ArrayList<>();

    EventHandler(String name, ScriptType scriptType) {
        this.name = name;
        this.scriptType = scriptType;
        ALL.add(this);
    }

    public void listen(Consumer<EventJS> listener) {
        listeners.add(listener);
    }

    public void post(ScriptType type, EventJS event) {
        if (type == scriptType) List.copyOf(listeners).forEach(l -> l.accept(event));
    }
}
