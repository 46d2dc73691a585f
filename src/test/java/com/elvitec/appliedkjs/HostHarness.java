/*
 * Gives each test a fresh host: it resets the static Forge, registry, mod list and KubeJS state,
 * writes the server config, starts ExampleServer, and records events. Every AE2Events handler's
 * events go into a map by handler name, which fired reads and once consumes one handler at a time.
 * Helpers post Forge events, load the host chunk, tick the server and create players.
 */
package com.elvitec.appliedkjs;

import dev.latvian.mods.kubejs.KubeJSPlugins;
import dev.latvian.mods.kubejs.event.EventGroup;
import dev.latvian.mods.kubejs.event.EventJS;

import example.ExampleServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** Starts the example host as a server owner would, and keeps what AE2Events scripts would receive. */
abstract class HostHarness {
    /**
     * JUnit gives each test a new temporary directory, which serves as the server directory.
     */
    @TempDir
    Path dir;
    ExampleServer.World world;
    /**
     * Handler name to the events it fired, in firing order; once removes an entry after reading
     * it.
     */
    final Map<String, List<EventJS>> fired = new HashMap<>();

    @BeforeEach
    void resetHost() {
        // The registries, event bus, mod list and plugin state are static, so without this reset
        // one test's registrations would carry into the next.
        ServerLifecycleHooks.handleServerStopped(null);
        MinecraftForge.EVENT_BUS.reset();
        ModLoadingContext.get().reset();
        ModList.get().loaded.clear();
        ForgeRegistries.ITEMS.reset();
        ForgeRegistries.BLOCKS.reset();
        ForgeRegistries.FLUIDS.reset();
        KubeJSPlugins.reset();
    }

    @AfterEach
    void stopHost() {
        ServerLifecycleHooks.handleServerStopped(null);
    }

    /** Starts with these lines in the [server] table of the server config, or none. */
    void start(String serverConfig) throws Exception {
        Path file = configFile();
        Files.createDirectories(file.getParent());
        // Passing an empty string leaves only the table header, so every setting keeps its
        // default.
        Files.writeString(file, "[server]\n" + serverConfig);
        world = ExampleServer.start(dir.toFile());
        // Listeners attach after start, so events fired during startup are not recorded.
        EventGroup.REGISTERED.get("AE2Events").handlers.forEach((name, handler) ->
                handler.listen(e -> fired.computeIfAbsent(name, k -> new ArrayList<>()).add(e)));
    }

    Path configFile() {
        return dir.resolve("world/serverconfig/kjsae2bridge-server.toml");
    }

    @SuppressWarnings("unchecked")
    <T> T binding(String name) {
        return (T) KubeJSPlugins.BINDINGS.get(name);
    }

    @SuppressWarnings("unchecked")
    <T extends EventJS> List<T> fired(String handler) {
        return (List<T>) fired.getOrDefault(handler, List.of());
    }

    /** The one event the handler fired since the last call, which forgets it. */
    <T extends EventJS> T once(String handler) {
        List<T> events = fired(handler);
        // Fails unless exactly one event is pending for that handler.
        assertEquals(1, events.size(), handler);
        fired.remove(handler);
        return events.get(0);
    }

    static void post(Event event) {
        MinecraftForge.EVENT_BUS.post(event);
    }

    void loadChunk() {
        post(new ChunkEvent.Load(world.overworld(), world.chunk()));
    }

    void tick(int ticks) {
        for (int i = 0; i < ticks; i++) world.server().tick();
    }

    ServerPlayer player() {
        return new ServerPlayer(world.overworld(), "Steve");
    }
}
