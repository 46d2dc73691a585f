/*
 * Declares the mod's server-scoped Forge config. A static block builds one ForgeConfigSpec
 * together with its Server value holder, and init registers that spec as a SERVER config under its
 * own file name. Every entry sits in a single "server" TOML section. Reading a value before Forge
 * has loaded the file throws IllegalStateException, which AppliedKJS.safeConfigBool catches.
 */
package com.elvitec.appliedkjs;

import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;

public class AppliedKJSConfig {

    public static final ForgeConfigSpec SERVER_SPEC;
    public static final Server SERVER;

    static {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
        // Server must be built against the builder before build(), because its constructor is what
        // defines every entry. Swapping these two lines would produce a spec with none of them.
        SERVER = new Server(b);
        SERVER_SPEC = b.build();
    }

    public static void init(ModLoadingContext ctx) {
        // SERVER-type configs are loaded per world when a server starts, not at game launch, so
        // values are unreadable before that.
        ctx.registerConfig(ModConfig.Type.SERVER, SERVER_SPEC, "kjsae2bridge-server.toml");
    }

    public static class Server {

        public final ForgeConfigSpec.BooleanValue enableNetworkEvents;
        public final ForgeConfigSpec.BooleanValue enableStorageEvents;
        public final ForgeConfigSpec.BooleanValue enableCraftingEvents;
        public final ForgeConfigSpec.BooleanValue enableTerminalEvents;
        public final ForgeConfigSpec.BooleanValue enableProgressionHooks;
        public final ForgeConfigSpec.BooleanValue enableDebugCommands;
        public final ForgeConfigSpec.BooleanValue enableCraftRequestApi;

        public final ForgeConfigSpec.IntValue scanIntervalTicks;
        public final ForgeConfigSpec.IntValue storageScanIntervalTicks;
        public final ForgeConfigSpec.IntValue maxStorageDeltaEventsPerScan;
        public final ForgeConfigSpec.IntValue maxGridsScannedPerTick;
        public final ForgeConfigSpec.IntValue maxTrackedHosts;
        public final ForgeConfigSpec.IntValue stuckCraftingDetectScans;

        public final ForgeConfigSpec.ConfigValue<List<? extends String>> dimensionAllowlist;
        public final ForgeConfigSpec.EnumValue<LogVerbosity> logVerbosity;

        public Server(ForgeConfigSpec.Builder b) {
            // push and pop bracket the entries under the "server" table, so every define has to
            // stay between them.
            b.push("server");

            enableNetworkEvents = b
                    .comment("I keep lifecycle and power/channel snapshots on the server side.")
                    .define("enableNetworkEvents", true);

            enableStorageEvents = b
                    .comment("I diff AE2 storage snapshots and emit throttled deltas.")
                    .define("enableStorageEvents", true);

            enableCraftingEvents = b
                    .comment("I diff crafting CPUs and request queues and emit events.")
                    .define("enableCraftingEvents", true);

            enableTerminalEvents = b
                    .comment("I emit terminal-open events from container opens when I can detect AE2 terminals.")
                    .define("enableTerminalEvents", true);

            enableProgressionHooks = b
                    .comment("I emit milestone-style player hooks for AE2 progression.")
                    .define("enableProgressionHooks", true);

            enableDebugCommands = b
                    .comment("I register /ae2kjs debug and dump commands.")
                    .define("enableDebugCommands", true);

            enableCraftRequestApi = b
                    .comment("I allow script-driven craft planning and guarded submits via exposed APIs.")
                    .define("enableCraftRequestApi", false);

            // defineInRange rejects values outside the min to max bounds. Here the default is 40
            // within 5 to 1200, and 40 ticks is 2 seconds at the standard 20 ticks per second.
            scanIntervalTicks = b
                    .comment("I set the grid scan cadence in ticks.")
                    .defineInRange("scanIntervalTicks", 40, 5, 1200);

            // Default 100 ticks, which is 5 seconds at 20 ticks per second. The allowed range runs
            // from half a second up to 5 minutes.
            storageScanIntervalTicks = b
                    .comment("I set the storage diff cadence in ticks.")
                    .defineInRange("storageScanIntervalTicks", 100, 10, 6000);

            maxStorageDeltaEventsPerScan = b
                    .comment("I cap emitted storage delta events each storage scan.")
                    .defineInRange("maxStorageDeltaEventsPerScan", 128, 1, 10000);

            maxGridsScannedPerTick = b
                    .comment("I cap grid snapshots processed in one scan pass.")
                    .defineInRange("maxGridsScannedPerTick", 256, 1, 10000);

            // The floor of 1000 keeps this cap from being configured down to a handful of hosts.
            maxTrackedHosts = b
                    .comment("I cap tracked host positions to protect memory if chunk hooks go wild.")
                    .defineInRange("maxTrackedHosts", 200_000, 1000, 5_000_000);

            stuckCraftingDetectScans = b
                    .comment("I emit optional stuck diagnostics after this many unchanged busy scans.")
                    .defineInRange("stuckCraftingDetectScans", 12, 2, 10000);

            // The one-element path list makes the TOML key "dimensionAllowlist". The validator
            // accepts only String elements, and the default is an empty list.
            dimensionAllowlist = b
                    .comment("I allow only these dimensions when the list is non-empty.")
                    .defineListAllowEmpty(List.of("dimensionAllowlist"), List.of(), o -> o instanceof String);

            // The enum is stored by constant name. A name that matches no constant is not a valid
            // value, and Forge's correction replaces it with the NORMAL default.
            logVerbosity = b
                    .comment("I control plugin logging detail.")
                    .defineEnum("logVerbosity", LogVerbosity.NORMAL);

            b.pop();
        }
    }

    /**
     * Declaration order sets the ordinals, so reordering the constants changes any ordinal-based
     * comparison.
     */
    public enum LogVerbosity {
        QUIET,
        NORMAL,
        VERBOSE
    }
}
