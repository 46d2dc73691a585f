/*
 * Checks mod startup. It covers the server config the mod registers, with its defaults and range
 * fallbacks, and how handlers behave before that config loads. It also checks what the KubeJS
 * plugin registers: the AE2Events group, the bindings and the recipe schemas.
 */
package com.elvitec.appliedkjs;

import appeng.menu.me.common.TerminalMenu;

import com.mojang.brigadier.CommandDispatcher;

import dev.latvian.mods.kubejs.KubeJSPlugins;
import dev.latvian.mods.kubejs.event.EventGroup;

import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.player.PlayerContainerEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Jobs 1 and 2: Forge constructs the mod, KubeJS loads the plugin. */
class StartTest extends HostHarness {
    @Test
    void modRegistersServerConfigThatLoadsWithDefaultsAndRanges() throws Exception {
        // scanIntervalTicks 3 and logVerbosity LOUD are outside what the spec accepts, so they
        // load as the defaults 40 and NORMAL. The values 50 and the allowlist are kept.
        start("scanIntervalTicks = 3\nstorageScanIntervalTicks = 50\nlogVerbosity = \"LOUD\"\ndimensionAllowlist = [\"minecraft:overworld\"]\n");
        ModConfig config = ModLoadingContext.get().configs.get(0);
        assertEquals(ModConfig.Type.SERVER, config.type());
        assertEquals("kjsae2bridge-server.toml", config.fileName());
        assertSame(AppliedKJSConfig.SERVER_SPEC, config.spec());

        AppliedKJSConfig.Server server = AppliedKJSConfig.SERVER;
        assertEquals(40, server.scanIntervalTicks.get());
        assertEquals(50, server.storageScanIntervalTicks.get());
        assertEquals(AppliedKJSConfig.LogVerbosity.NORMAL, server.logVerbosity.get());
        assertEquals(List.of("minecraft:overworld"), server.dimensionAllowlist.get());
        assertEquals(true, server.enableNetworkEvents.get());
        assertEquals(false, server.enableCraftRequestApi.get());
        // The corrected value is written back to the file as 40.
        assertTrue(Files.readString(configFile()).contains("scanIntervalTicks = 40"));

        tick(3);
        // tickCounter counts every tick, so it reads 3 after three ticks whatever the 40-tick scan
        // interval.
        assertEquals(3L, ((AppliedKJSAPI.Debug) binding("AE2Debug")).stats().get("tickCounter"));
    }

    @Test
    void handlersFallBackWhileTheConfigIsNotLoaded() throws Exception {
        // The mod is built without start, so the server config never loads and reading a value
        // throws.
        new AppliedKJS();
        KubeJSPlugins.load();
        assertThrows(IllegalStateException.class, AppliedKJSConfig.SERVER.enableDebugCommands::get);

        CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
        post(new RegisterCommandsEvent(dispatcher));
        // Command registration adds no root while the config is unloaded.
        assertTrue(dispatcher.roots.isEmpty());

        EventGroup.REGISTERED.get("AE2Events").handlers.get("terminalOpened").listen(e -> fired.put("terminalOpened", List.of(e)));
        ServerPlayer player = new ServerPlayer(new ServerLevel(new MinecraftServer(dir.toFile()), "minecraft:overworld"), "Steve");
        post(new PlayerContainerEvent.Open(player, new TerminalMenu()));
        // Even with a listener attached, a terminal menu fires nothing while the config is
        // unloaded.
        assertTrue(fired.isEmpty());
    }

    @Test
    void pluginRegistersEventGroupBindingsAndSchemas() throws Exception {
        KubeJSPlugins.load();
        // AppliedKJSPlugin is the only plugin found.
        assertEquals(List.of(AppliedKJSPlugin.class), KubeJSPlugins.PLUGINS.stream().map(Object::getClass).toList());

        assertEquals(Set.of("networkCreated", "networkChanged", "networkPowerState", "networkRemoved", "storageDelta",
                        "storageThreshold", "craftingRequested", "craftingJobStarted", "craftingJobCompleted",
                        "craftingJobStopped", "craftingJobStuck", "terminalOpened", "playerMilestone"),
                EventGroup.REGISTERED.get("AE2Events").handlers.keySet());

        Map<String, Object> bindings = KubeJSPlugins.BINDINGS;
        // There are 20 bindings: ten parts, each under an AE2 name and an AppliedKJS name bound to
        // the same object. The bare AE2 binding is AppliedKJSAPI.INSTANCE.
        assertEquals(20, bindings.size());
        assertSame(AppliedKJSAPI.INSTANCE, bindings.get("AE2"));
        for (String part : List.of("", "Compat", "Utils", "Recipes", "Network", "Keys", "Crafting", "Devices", "Debug", "Progression")) {
            assertNotNull(bindings.get("AE2" + part), part);
            assertSame(bindings.get("AE2" + part), bindings.get("AppliedKJS" + part), part);
        }

        // Copying the key set keeps its iteration order, so the order of the five ae2 types is
        // checked as well as their membership.
        assertEquals(List.of("charger", "inscriber", "transform", "entropy", "matter_cannon"),
                List.copyOf(KubeJSPlugins.SCHEMAS.get("ae2").types.keySet()));
    }
}
