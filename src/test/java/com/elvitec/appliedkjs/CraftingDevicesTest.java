/*
 * Tests the AE2Crafting and AE2Devices script bindings against the host's grid. Crafting calls
 * first check the enableCraftRequestApi config flag. They then plan or submit fluix crystals
 * through the grid's single pattern and single CPU, and cancel a job by grid and crafting id.
 * Devices.inspect reports power, grid and drive cell facts for a position, and isTerminalMenuClass
 * classifies class names.
 */
package com.elvitec.appliedkjs;

import java.util.List;
import java.util.Map;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

import static example.ExampleServer.item;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Jobs 14, 15 and 16: AE2Crafting plans, submits and cancels; AE2Devices inspects. */
class CraftingDevicesTest extends HostHarness {
    static final String FLUIX = "item:ae2:fluix_crystal";

    @Test
    void craftRequestsAreOffUnlessTheServerConfigAllowsThem() throws Exception {
        // An empty config leaves the craft API off; plan and submitViaHost both return the same
        // error map.
        start("");
        AppliedKJSAPI.Crafting crafting = binding("AE2Crafting");
        Map<String, Object> disabled = Map.of("ok", false, "error", "Craft request API is disabled in server config");
        assertEquals(disabled, crafting.plan(player(), world.overworld(), 0, 64, 0, FLUIX, 4));
        assertEquals(disabled, crafting.submitViaHost(player(), world.overworld(), 2, 64, 0, FLUIX, 4, false));
    }

    @Test
    void planComesFromTheGridPatternsAndStorage() throws Exception {
        start("enableCraftRequestApi = true\n");
        AppliedKJSAPI.Crafting crafting = binding("AE2Crafting");
        // With 32 certus stored and no redstone: 4 requested / 2 per run = 2 runs (patternTimes
        // [2]). That uses 2 certus and leaves 2 redstone missing, so the plan is only a
        // simulation.
        Map<String, Object> plan = crafting.plan(player(), world.overworld(), 0, 64, 0, FLUIX, 4);
        assertEquals(true, plan.get("ok"));
        assertEquals(true, plan.get("simulation"));
        assertEquals(8L, plan.get("bytes"));
        assertTrue(plan.get("finalOutput").toString().contains("\"id\":\"ae2:fluix_crystal\""));
        assertEquals(List.of(2L), ((Map<?, ?>) plan.get("patternTimes")).values().stream().toList());
        assertEquals(List.of(Map.of("key", AppliedKJSKeyWrappers.fromString("item:ae2:certus_quartz_crystal").toJsonString(), "amount", 2L)),
                plan.get("usedItems"));
        assertEquals(List.of(Map.of("key", AppliedKJSKeyWrappers.fromString("item:minecraft:redstone").toJsonString(), "amount", 2L)),
                plan.get("missingItems"));

        // Ten redstone covers the 2 needed, so the plan turns real and nothing is missing.
        world.grid().storage.stored.add(item("minecraft:redstone"), 10);
        plan = crafting.plan(player(), world.overworld(), 0, 64, 0, FLUIX, 4);
        assertEquals(false, plan.get("simulation"));
        assertEquals(List.of(), plan.get("missingItems"));

        // An unregistered key, a position with no block entity and a null player each fail with
        // their own message.
        assertEquals(Map.of("ok", false, "error", "Invalid encoded key: item:ae2:nothing"), crafting.plan(player(), world.overworld(), 0, 64, 0, "item:ae2:nothing", 1));
        assertEquals(Map.of("ok", false, "error", "No AE2 grid found at that position"), crafting.plan(player(), world.overworld(), 9, 9, 9, FLUIX, 1));
        assertEquals(Map.of("ok", false, "error", "Player and level are required"), crafting.plan(null, world.overworld(), 0, 64, 0, FLUIX, 1));
    }

    @Test
    void submittedCraftRunsOnACpuAndCancelsOnce() throws Exception {
        start("enableCraftRequestApi = true\n");
        AppliedKJSAPI.Crafting crafting = binding("AE2Crafting");
        ServerPlayer player = player();
        // Loading the chunk and ticking lets a grid scan run; in GridScanTest, networkCreated
        // appears within 40 ticks.
        loadChunk();
        tick(40);
        // Through the machine at 2, 64, 0, an incomplete plan is refused with an error code, not
        // submitted.
        Map<String, Object> simulation = crafting.submitViaHost(player, world.overworld(), 2, 64, 0, FLUIX, 4, false);
        assertEquals(false, simulation.get("ok"));
        assertEquals("INCOMPLETE_PLAN", simulation.get("errorCode"));

        world.grid().storage.stored.add(item("minecraft:redstone"), 10);
        Map<String, Object> submitted = crafting.submitViaHost(player, world.overworld(), 2, 64, 0, FLUIX, 4, false);
        assertEquals(true, submitted.get("ok"));
        // The first job holds the single CPU, so a second request finds none free.
        assertEquals("NO_CPU_FOUND", crafting.submitViaHost(player, world.overworld(), 2, 64, 0, FLUIX, 2, false).get("errorCode"));
        tick(40);
        Map<String, Object> cpu = crafting.cpus().get(0);
        assertEquals(true, cpu.get("busy"));
        assertEquals(4L, cpu.get("jobAmount"));

        String gridId = (String) cpu.get("gridId");
        String craftingId = (String) submitted.get("craftingId");
        // Cancelling needs the exact crafting id; the real id succeeds once, and the CPU is then
        // no longer busy.
        assertFalse(crafting.cancelSubmittedCraft(gridId, "nope"));
        assertTrue(crafting.cancelSubmittedCraft(gridId, craftingId));
        assertFalse(crafting.cancelSubmittedCraft(gridId, craftingId));
        assertFalse(world.cpu().isBusy());

        assertEquals(Map.of("ok", false, "error", "Block entity is not an AE2 IActionHost"),
                crafting.submitViaHost(player, world.overworld(), 0, 64, 0, FLUIX, 4, false));
    }

    @Test
    void inspectReportsPowerCellsAndGrid() throws Exception {
        // Inspection works with the default config, unlike the craft API.
        start("");
        AppliedKJSAPI.Devices devices = binding("AE2Devices");
        Map<String, Object> controller = devices.inspect(world.overworld(), 0, 64, 0);
        assertEquals(true, controller.get("isPowered"));
        assertEquals(true, controller.get("isActive"));
        assertEquals("0, 64, 0", controller.get("pos"));
        assertEquals(3, ((Map<?, ?>) controller.get("grid")).get("nodeCount"));

        Map<String, Object> drive = devices.inspect(world.overworld(), 1, 64, 0);
        // The drive reports 10 slots; slot 0 holds 64 iron + 10 gold = 74 over 2 kinds, and an
        // empty slot reports only its slot number and present false.
        assertEquals(10, drive.get("cellCount"));
        List<?> cells = (List<?>) drive.get("cells");
        assertEquals(Map.of("slot", 0, "present", true, "kinds", 2L, "totalAmount", 74L), cells.get(0));
        assertEquals(Map.of("slot", 1, "present", false), cells.get(1));

        assertEquals(Map.of("ok", false, "error", "No level"), devices.inspect(null, 0, 64, 0));
        assertEquals(Map.of("ok", false, "error", "No block entity"), devices.inspect(world.overworld(), 9, 9, 9));
        // Only the appeng menu class counts: a client screen class and a class of the same simple
        // name outside appeng are rejected, and so is null.
        assertTrue(devices.isTerminalMenuClass("appeng.menu.me.common.TerminalMenu"));
        assertFalse(devices.isTerminalMenuClass("appeng.client.gui.me.items.CraftingTermScreen"));
        assertFalse(devices.isTerminalMenuClass("net.minecraft.TerminalMenu"));
        assertFalse(devices.isTerminalMenuClass(null));
    }
}
