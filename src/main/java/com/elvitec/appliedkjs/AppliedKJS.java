/*
 * Forge mod entry point: it registers the server config, subscribes this instance to the Forge
 * event bus, and forwards server-side game events to the rest of the mod. Server ticks and chunk
 * load/unload events go to the per-server AppliedKJSServerState. Crafting and login events go to
 * AppliedKJSProgressionHooks. AE2 terminal menu opens become KubeJS terminalOpened posts. Config
 * reads made from event handlers go through safeConfigBool, so a read that throws gives a fallback
 * value instead of breaking the handler.
 */
package com.elvitec.appliedkjs;

import appeng.api.networking.IGridNode;
import appeng.api.networking.IInWorldGridNodeHost;

import com.mojang.logging.LogUtils;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerContainerEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.slf4j.Logger;

@Mod(AppliedKJS.MOD_ID)
public final class AppliedKJS {

    public static final String MOD_ID = "applied_kjs";
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Static one-shot warning latches, one for each key group, so an early config read logs once
     * instead of on every event. Nothing resets them.
     */
    private static boolean warnedTerminalConfigNotLoaded = false;
    private static boolean warnedDebugConfigNotLoaded = false;

    public AppliedKJS() {
        AppliedKJSConfig.init(ModLoadingContext.get());
        // Registering the instance, not the class, is what lets the non-static @SubscribeEvent
        // methods below receive events.
        MinecraftForge.EVENT_BUS.register(this);
    }

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // Server ticks fire in both START and END phases. Filtering to END makes the state tick
        // exactly once per server tick.
        if (event.phase != TickEvent.Phase.END) return;

        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;

        AppliedKJSServerState.get(server).tick();
    }

    @SubscribeEvent
    public void onChunkLoad(ChunkEvent.Load event) {
        // Only server levels and full LevelChunk instances are scanned. Other ChunkAccess kinds,
        // such as proto chunks during generation, are skipped.
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!(event.getChunk() instanceof LevelChunk chunk)) return;

        var state = AppliedKJSServerState.get(level.m_7654_());
        Set<BlockPos> found = new HashSet<>();

        // Gathers the position of every block entity in the chunk that hosts AE2 grid nodes, after
        // passing each through m_7949_. The HashSet collapses duplicates.
        for (BlockEntity be : chunk.m_62954_().values()) {
            if (be instanceof IInWorldGridNodeHost) {
                found.add(be.m_58899_().m_7949_());
            }
        }

        // Chunks with no AE2 host make no state call at all. The chunk is identified to the state
        // by the value of m_45588_.
        if (!found.isEmpty()) {
            state.onChunkAE2HostsLoaded(
                    level.m_46472_(),
                    chunk.m_7697_().m_45588_(),
                    found
            );
        }
    }

    @SubscribeEvent
    public void onChunkUnload(ChunkEvent.Unload event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;

        // Unlike load, unload is forwarded for every server-side chunk with no host check and no
        // chunk-type check.
        ChunkPos pos = event.getChunk().m_7697_();
        AppliedKJSServerState.get(level.m_7654_())
                .onChunkUnloaded(level.m_46472_(), pos.m_45588_());
    }

    @SubscribeEvent
    public void onItemCrafted(PlayerEvent.ItemCraftedEvent event) {
        // Skips null entities and entities whose level has f_46443_ set.
        if (event.getEntity() == null || event.getEntity().m_9236_().f_46443_) return;
        AppliedKJSProgressionHooks.onItemCrafted(event);
    }

    @SubscribeEvent
    public void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.m_9236_().f_46443_) return;
        AppliedKJSProgressionHooks.onPlayerLogin(player);
    }

    @SubscribeEvent
    public void onMenuOpen(PlayerContainerEvent.Open event) {
        // The config gate comes first, so disabled terminal events cost nothing more. If the read
        // throws IllegalStateException, the fallback is false.
        if (!isTerminalEventsEnabledSafe()) return;

        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.m_9236_().f_46443_) return;

        AbstractContainerMenu menu = event.getContainer();
        if (menu == null) return;

        String menuClass = menu.getClass().getName();
        // Terminals are recognised only by class name: it must start with "appeng." and contain
        // "terminal" in any case. For example, appeng.menu.FooTerminalMenu passes and
        // appeng.menu.FooStorageMenu does not.
        if (!menuClass.startsWith("appeng.")) return;
        if (!menuClass.toLowerCase().contains("terminal")) return;

        AppliedKJSEvents.TerminalOpenedEventJS js = new AppliedKJSEvents.TerminalOpenedEventJS();
        js.player = player;
        js.menuClass = menuClass;
        js.dimension = player.m_9236_().m_46472_().m_135782_().toString();

        AppliedKJSEvents.post(AppliedKJSEvents.TERMINAL_OPENED, js);
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        // Commands are added only when the debug flag reads true. A failed read falls back to
        // false, so no commands are registered in that case.
        if (!isDebugCommandsEnabledSafe()) return;
        AppliedKJSCommands.register(event.getDispatcher());
    }

    /**
     * Checks the sides in Direction.values() order and returns the first non-null node. Returns
     * null if the block entity is not a grid node host or has no node on any side.
     */
    public static IGridNode firstNode(BlockEntity be) {
        if (!(be instanceof IInWorldGridNodeHost host)) return null;

        for (Direction dir : Direction.values()) {
            IGridNode node = host.getGridNode(dir);
            if (node != null) return node;
        }

        return null;
    }

    private static boolean isTerminalEventsEnabledSafe() {
        return safeConfigBool(
                () -> AppliedKJSConfig.SERVER.enableTerminalEvents.get(),
                false,
                "enableTerminalEvents",
                true
        );
    }

    private static boolean isDebugCommandsEnabledSafe() {
        return safeConfigBool(
                () -> AppliedKJSConfig.SERVER.enableDebugCommands.get(),
                false, // <-- important: default OFF until config is available
                "enableDebugCommands",
                false
        );
    }

    /**
     * Maps a null value to fallback. An IllegalStateException is logged as an early read, once per
     * key group, with terminalKey choosing which latch applies. Any other Throwable logs an error
     * on every call. Every failure path returns fallback.
     */
    private static boolean safeConfigBool(
            Supplier<Boolean> getter,
            boolean fallback,
            String keyName,
            boolean terminalKey
    ) {
        try {
            Boolean value = getter.get();
            return value != null ? value : fallback;
        } catch (IllegalStateException e) {
            if (terminalKey) {
                if (!warnedTerminalConfigNotLoaded) {
                    warnedTerminalConfigNotLoaded = true;
                    LOGGER.warn("[{}] Config '{}' was accessed before config load; using fallback={} for now.",
                            MOD_ID, keyName, fallback);
                }
            } else {
                if (!warnedDebugConfigNotLoaded) {
                    warnedDebugConfigNotLoaded = true;
                    LOGGER.warn("[{}] Config '{}' was accessed before config load; using fallback={} for now.",
                            MOD_ID, keyName, fallback);
                }
            }
            return fallback;
        } catch (Throwable t) {
            LOGGER.error("[{}] Failed to read config '{}'; using fallback={}",
                    MOD_ID, keyName, fallback, t);
            return fallback;
        }
    }
}
