/*
 * Drives the periodic grid scans that start once the host chunk is loaded and checks what they
 * fire. Network lifecycle, channel and power changes fire within 40 ticks. Storage deltas and
 * threshold watches run on a 100-tick cadence, and crafting request and CPU job events follow the
 * grid's crafting state. Each test sets switches through the server config string given to start,
 * mutates the grid directly, ticks, and then takes the single expected event with once. The last
 * test reads the AE2Network and AE2Debug query views and the JSON summary file.
 */
package com.elvitec.appliedkjs;

import appeng.api.networking.crafting.CalculationStrategy;
import appeng.api.networking.crafting.ICraftingPlan;
import appeng.blockentity.misc.InterfaceBlockEntity;
import appeng.me.service.CraftingCpu;

import com.elvitec.appliedkjs.AppliedKJSEvents.CraftingCpuEventJS;
import com.elvitec.appliedkjs.AppliedKJSEvents.CraftingRequestedEventJS;
import com.elvitec.appliedkjs.AppliedKJSEvents.GridChangedEventJS;
import com.elvitec.appliedkjs.AppliedKJSEvents.GridLifecycleEventJS;
import com.elvitec.appliedkjs.AppliedKJSEvents.GridPowerStateEventJS;
import com.elvitec.appliedkjs.AppliedKJSEvents.StorageDeltaEventJS;
import com.elvitec.appliedkjs.AppliedKJSEvents.StorageThresholdEventJS;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.event.level.ChunkEvent;

import org.junit.jupiter.api.Test;

import static example.ExampleServer.item;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Jobs 3, 4, 5, 13 and 17: the periodic grid scans, their events and the queries over them. */
class GridScanTest extends HostHarness {
    @Test
    void networkEventsFollowTheGrid() throws Exception {
        // networkCreated mirrors the grid fields set in ExampleServer.start; the channel mode is
        // DEFAULT.
        start("");
        loadChunk();
        tick(40);
        GridLifecycleEventJS created = once("networkCreated");
        assertEquals("minecraft:overworld", created.dimension);
        assertEquals("0, 64, 0", created.pivotPos);
        assertEquals(3, created.nodeCount);
        assertEquals(2, created.usedChannels);
        assertEquals("CONTROLLER_ONLINE", created.controllerState);
        assertEquals("DEFAULT", created.channelMode);
        assertTrue(created.powered && created.online);
        assertEquals(1600.0, created.storedPower);
        assertEquals(8000.0, created.maxStoredPower);

        // A channel change alone fires networkChanged with old 2 and new 5 but no power event.
        world.grid().usedChannels = 5;
        tick(40);
        GridChangedEventJS changed = once("networkChanged");
        assertEquals(2, changed.oldUsedChannels);
        assertEquals(5, changed.newUsedChannels);
        assertTrue(fired("networkPowerState").isEmpty());

        // Unpowering the grid fires both networkChanged and networkPowerState, which reports
        // powered and online dropping together.
        world.grid().powered = false;
        tick(40);
        once("networkChanged");
        GridPowerStateEventJS power = once("networkPowerState");
        assertTrue(power.oldPowered && power.oldOnline);
        assertFalse(power.newPowered || power.newOnline);

        // Unloading the chunk fires networkRemoved with the gridId from networkCreated.
        post(new ChunkEvent.Unload(world.overworld(), world.chunk()));
        tick(40);
        assertEquals(created.gridId, this.<GridLifecycleEventJS>once("networkRemoved").gridId);
    }

    @Test
    void networkEventsStayQuietWhenSwitchedOff() throws Exception {
        // With network events off, every lifecycle event stays silent, but storage scanning still
        // reports the +16 iron.
        start("enableNetworkEvents = false\n");
        loadChunk();
        tick(100);
        world.grid().powered = false;
        world.grid().storage.stored.add(item("minecraft:iron_ingot"), 16);
        tick(100);
        post(new ChunkEvent.Unload(world.overworld(), world.chunk()));
        tick(200);
        for (String event : List.of("networkCreated", "networkChanged", "networkPowerState", "networkRemoved")) {
            assertTrue(fired(event).isEmpty(), event);
        }
        assertEquals(16, this.<StorageDeltaEventJS>once("storageDelta").delta);
    }

    @Test
    void dimensionAllowlistAndHostCapHold() throws Exception {
        // Only the nether is allowlisted, so the overworld grid yields no networkCreated.
        start("dimensionAllowlist = [\"minecraft:the_nether\"]\nmaxTrackedHosts = 1000\n");
        loadChunk();
        tick(40);
        assertTrue(fired("networkCreated").isEmpty());

        // Places 1000 interfaces in chunk (1, 0) at distinct positions: x = 16 + i % 16, z = i /
        // 16 % 16, y = i / 256. For example, i = 300 lands at 28, 1, 2.
        for (int i = 0; i < 1000; i++) {
            new InterfaceBlockEntity(world.overworld(), new BlockPos(16 + i % 16, i / 256, i / 16 % 16), world.grid());
        }
        post(new ChunkEvent.Load(world.overworld(), new LevelChunk(world.overworld(), new ChunkPos(1, 0))));
        // The tracked host count reported by AE2Debug equals the configured cap of 1000.
        assertEquals(1000, ((AppliedKJSAPI.Debug) binding("AE2Debug")).stats().get("trackedHostCount"));
    }

    @Test
    void storageDeltasFireOnTheDefaultCadence() throws Exception {
        start("");
        loadChunk();
        // The first 100 ticks after loading come before the change, so the later scan compares
        // against the starting amounts.
        tick(100);
        world.grid().storage.stored.add(item("minecraft:iron_ingot"), 16);
        // After 99 more ticks nothing has fired; the 100th tick brings the delta, 64 → 80 = +16,
        // marked inserted.
        tick(99);
        assertTrue(fired("storageDelta").isEmpty());
        tick(1);
        StorageDeltaEventJS delta = once("storageDelta");
        assertEquals("item", delta.keyType);
        assertEquals("minecraft:iron_ingot", delta.keyId);
        assertEquals(64, delta.oldAmount);
        assertEquals(80, delta.newAmount);
        assertEquals(16, delta.delta);
        assertTrue(delta.inserted && !delta.extracted);

        // A negative add removes all 10 gold, giving a delta to 0 that is marked extracted.
        world.grid().storage.stored.add(item("minecraft:gold_ingot"), -10);
        tick(100);
        delta = once("storageDelta");
        assertEquals("minecraft:gold_ingot", delta.keyId);
        assertEquals(0, delta.newAmount);
        assertTrue(delta.extracted && !delta.inserted);
    }

    @Test
    void thresholdWatchesFireWhenTheirStateFlips() throws Exception {
        start("");
        AppliedKJSAPI.Network network = binding("AE2Network");
        // An id with spaces is refused. Direction matching ignores case: "ABOVE" is stored as
        // "above", with the threshold as a long, and gridId is dropped before comparing.
        assertFalse(network.watchThreshold("bad", null, "item:Not An Id", 1, "above"));
        assertTrue(network.watchThreshold("iron", null, "item:minecraft:iron_ingot", 100, "ABOVE"));
        assertEquals(List.of(Map.of("watchName", "iron", "keyType", "item", "keyId", "minecraft:iron_ingot", "threshold", 100L, "direction", "above")),
                network.thresholdWatches().stream().map(w -> { w.remove("gridId"); return w; }).toList());
        loadChunk();
        tick(100);

        // 64 + 16 = 80 stays below 100, so only the storage delta fires.
        world.grid().storage.stored.add(item("minecraft:iron_ingot"), 16);
        tick(100);
        once("storageDelta");
        assertTrue(fired("storageThreshold").isEmpty());

        // 80 + 40 = 120 crosses 100, so the watch fires once with old 80 and new 120.
        world.grid().storage.stored.add(item("minecraft:iron_ingot"), 40);
        tick(100);
        StorageThresholdEventJS crossed = once("storageThreshold");
        assertEquals("iron", crossed.watchName);
        assertEquals(100, crossed.threshold);
        assertEquals(80, crossed.oldAmount);
        assertEquals(120, crossed.newAmount);

        // Clearing returns the number of watches removed.
        assertEquals(1, network.clearThresholdWatches());
        assertTrue(network.thresholdWatches().isEmpty());
    }

    @Test
    void craftingEventsFollowTheCpus() throws Exception {
        // Storage events are off, so only crafting events are collected; a job counts as stuck
        // after 2 busy scans without change.
        start("stuckCraftingDetectScans = 2\nenableStorageEvents = false\n");
        loadChunk();
        tick(40);
        world.grid().storage.stored.add(item("minecraft:redstone"), 10);
        CraftingCpu cpu = world.cpu();
        // The job is submitted directly to the grid, not through the binding, and the next scan
        // reports both the request for 4 fluix and the job start.
        submit(4);
        tick(40);
        CraftingRequestedEventJS requested = once("craftingRequested");
        assertEquals("ae2:fluix_crystal", requested.keyId);
        assertEquals(4, requested.newRequested);
        CraftingCpuEventJS started = once("craftingJobStarted");
        assertEquals("Crafting CPU", started.cpuName);
        assertEquals("ae2:fluix_crystal", started.jobKeyId);
        assertEquals(4, started.jobAmount);

        // With one scan per 40 ticks (scansRun is 1 after the first 40 in the query test), the
        // first unchanged scan fires nothing and the second reports stuck with a count of 2.
        tick(40);
        assertTrue(fired("craftingJobStuck").isEmpty());
        tick(40);
        assertEquals(2, this.<CraftingCpuEventJS>once("craftingJobStuck").unchangedBusyScans);
        // Progress on the CPU resets the unchanged count, so the next scan reports nothing stuck.
        cpu.advance(1);
        tick(40);
        assertTrue(fired("craftingJobStuck").isEmpty());

        // A finished job is reported as ended, and the requested amount falls back to 0.
        cpu.finish();
        tick(40);
        assertEquals("ended", this.<CraftingCpuEventJS>once("craftingJobCompleted").status);
        assertEquals(0, this.<CraftingRequestedEventJS>once("craftingRequested").newRequested);

        submit(2);
        tick(40);
        once("craftingJobStarted");
        // Removing a CPU while it is busy reports the job as stopped, with status
        // removed_busy_cpu.
        world.grid().crafting.cpus.clear();
        tick(40);
        assertEquals("removed_busy_cpu", this.<CraftingCpuEventJS>once("craftingJobStopped").status);
    }

    /**
     * Plans with REPORT_MISSING_ITEMS and submits through the machine as host. Callers add
     * redstone first, so the plan is complete and the submit succeeds.
     */
    private void submit(long amount) throws Exception {
        ICraftingPlan plan = world.grid().crafting.beginCraftingCalculation(world.overworld(), null, item("ae2:fluix_crystal"), amount,
                CalculationStrategy.REPORT_MISSING_ITEMS).get();
        assertTrue(world.grid().crafting.submitJob(plan, world.machine(), null, false, null).successful());
    }

    @Test
    void queriesAndDebugSummariesDescribeTheScannedGrids() throws Exception {
        start("");
        loadChunk();
        tick(40);
        AppliedKJSAPI.Network network = binding("AE2Network");
        AppliedKJSAPI.Debug debug = binding("AE2Debug");
        // One scanned grid. It is found by its id and by the drive's position; an unknown id or
        // empty position gives an empty map, and the debug view lists the same grids.
        List<Map<String, Object>> grids = network.grids();
        assertEquals(1, grids.size());
        String gridId = (String) grids.get(0).get("gridId");
        assertEquals(3, network.grid(gridId).get("nodeCount"));
        assertEquals(Map.of(), network.grid("nope"));
        assertEquals(gridId, network.gridAt(world.overworld(), 1, 64, 0).get("gridId"));
        assertEquals(Map.of(), network.gridAt(world.overworld(), 9, 9, 9));
        assertEquals(grids, debug.grids());
        assertEquals(1, debug.stats().get("scansRun"));

        // The dump is written inside the test's server directory. Its JSON holds stats, grids and
        // threshold watches, including the "below" watch just added.
        network.watchThreshold("iron", gridId, "item:minecraft:iron_ingot", 10, "below");
        Path dump = Path.of(debug.dumpSummaryToFile());
        assertTrue(dump.startsWith(dir));
        JsonObject json = JsonParser.parseString(Files.readString(dump)).getAsJsonObject();
        assertEquals(1, json.getAsJsonObject("stats").get("scansRun").getAsInt());
        assertEquals(gridId, json.getAsJsonArray("grids").get(0).getAsJsonObject().get("gridId").getAsString());
        assertEquals("below", json.getAsJsonArray("thresholdWatches").get(0).getAsJsonObject().get("direction").getAsString());
    }
}
