/*
 * Tests three script bindings over the registered host: AE2Keys, AE2Compat and AE2Utils. AE2Keys
 * parses "type:id" strings into keys, wraps stacks, compares keys and formats amounts and JSON.
 * AE2Compat reports mod facts from the live mod list and answers feature names from the server
 * config. AE2Utils logs with a prefix and exposes AE2 id and tag tables.
 */
package com.elvitec.appliedkjs;

import appeng.api.stacks.GenericStack;

import com.elvitec.appliedkjs.AppliedKJSKeyWrappers.JSAEKey;
import com.elvitec.appliedkjs.AppliedKJSKeyWrappers.JSAEStack;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Jobs 12, 18 and 19: AE2Keys, AE2Compat and AE2Utils. */
class KeysCompatUtilsTest extends HostHarness {
    @Test
    void keysParseWrapCompareAndFormat() throws Exception {
        start("");
        AppliedKJSAPI.Keys keys = binding("AE2Keys");
        // Surrounding spaces are trimmed and the type prefix ignores case; an item key reports
        // type ae2:i, and a fluid key ae2:f.
        JSAEKey iron = keys.fromString(" ITEM:minecraft:iron_ingot ");
        assertEquals("ae2:i", iron.type());
        assertEquals("minecraft:iron_ingot", iron.id());
        assertEquals("minecraft", iron.modId());
        assertTrue(iron.isItem() && !iron.isFluid());
        JSAEKey water = keys.fromString("fluid:minecraft:water");
        assertEquals("ae2:f", water.type());
        assertEquals("fluid:minecraft:water", water.toString());
        // Rejected in turn: a blank string, a bare id, an empty type, an id without a type, an id
        // with spaces, and an item and a fluid that are not registered.
        for (String bad : List.of(" ", "stick", ":minecraft:stick", "minecraft:iron_ingot", "item:Bad Id", "item:minecraft:diamond", "fluid:minecraft:milk")) {
            assertNull(keys.fromString(bad), bad);
        }

        var ironItem = ForgeRegistries.ITEMS.getValue(new ResourceLocation("minecraft:iron_ingot"));
        var waterFluid = ForgeRegistries.FLUIDS.getValue(new ResourceLocation("minecraft:water"));
        // A stack of size 0 wraps to null. Wrapping a key's raw value gives back an equal key, and
        // comparing with a different type or with null is false.
        assertTrue(iron.same(keys.wrapItem(new ItemStack(ironItem, 3))));
        assertNull(keys.wrapItem(new ItemStack(ironItem, 0)));
        assertTrue(water.fuzzySame(keys.wrapFluid(new FluidStack(waterFluid, 1000))));
        assertNull(keys.wrapFluid(new FluidStack(waterFluid, 0)));
        assertTrue(iron.same(keys.wrap(iron.raw())));
        assertFalse(iron.same(water) || iron.fuzzySame(water) || iron.same(null));

        // Item amounts use comma grouping (1234 → "1,234"). Fluid amounts print with a B suffix
        // (1500 → "1.5 B", 2000 → "2 B"). A null key prints "0".
        assertEquals("1,234", iron.formatAmount(1234));
        assertEquals("1.5 B", water.formatAmount(1500));
        assertEquals("0", keys.prettyAmount(null, 1234));
        assertEquals("1,234", keys.prettyAmount(iron, 1234));
        // The JSON form carries both the parseable string and the key as NBT text.
        JsonObject json = JsonParser.parseString(iron.toJsonString()).getAsJsonObject();
        assertEquals("item:minecraft:iron_ingot", json.get("string").getAsString());
        assertEquals("{#c:\"ae2:i\",id:\"minecraft:iron_ingot\"}", json.get("nbt").getAsString());

        // A stack prints as key x amount, and its JSON holds both the raw and the formatted
        // amount.
        JSAEStack stack = keys.wrap(new GenericStack(water.raw(), 2000));
        assertEquals("fluid:minecraft:water x 2000", stack.toString());
        assertEquals("2 B", stack.toJson().get("amountPretty").getAsString());
        assertEquals(2000, stack.toJson().get("amount").getAsLong());
    }

    @Test
    void compatFactsFollowTheModListAndServerConfig() throws Exception {
        start("");
        AppliedKJSAPI.Compat compat = binding("AE2Compat");
        assertEquals("applied_kjs", compat.modId());
        assertEquals("1.0.0-sourcepack", compat.pluginVersion());
        assertTrue(compat.isAe2Loaded() && compat.isKubeJsLoaded());
        // The check reads the mod list each call, so removing ae2 flips it at once.
        ModList.get().loaded.remove("ae2");
        assertFalse(compat.isAe2Loaded());

        AppliedKJSConfig.Server config = AppliedKJSConfig.SERVER;
        // Snake case, camel case, all lowercase, surrounding spaces and mixed case all name the
        // same flag; progression_hooks and player_milestones both map to enableProgressionHooks.
        Map<String, ForgeConfigSpec.BooleanValue> aliases = Map.ofEntries(
                Map.entry("network_events", config.enableNetworkEvents), Map.entry("NetworkEvents", config.enableNetworkEvents),
                Map.entry(" storage_events ", config.enableStorageEvents), Map.entry("storageevents", config.enableStorageEvents),
                Map.entry("crafting_events", config.enableCraftingEvents), Map.entry("craftingevents", config.enableCraftingEvents),
                Map.entry("terminal_opened_event", config.enableTerminalEvents), Map.entry("terminalevents", config.enableTerminalEvents),
                Map.entry("progression_hooks", config.enableProgressionHooks), Map.entry("player_milestones", config.enableProgressionHooks),
                Map.entry("Craft_Request_API", config.enableCraftRequestApi));
        // Every flag is set on, then off, and each alias must follow its flag in both passes.
        for (boolean on : List.of(true, false)) {
            aliases.values().forEach(v -> v.set(on));
            aliases.forEach((name, value) -> assertEquals(on, compat.hasFeature(name), name));
        }
        config.enableTerminalEvents.set(true);
        // These names are never features, even with terminal events on, and null is refused.
        for (String never : Arrays.asList("security_denied_event", "craft_failure_reason", "terminal_action_events", "teleport", null)) {
            assertFalse(compat.hasFeature(never), never);
        }
        // Lists the four host mods in their load order, without this mod's own id.
        assertEquals(List.of("minecraft", "forge", "kubejs", "ae2"), List.copyOf(compat.versionMatrix().keySet()));
    }

    @Test
    void utilsLogAndListAe2Ids() throws Exception {
        start("");
        AppliedKJSAPI.Utils utils = binding("AE2Utils");
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // The logger's output is read from standard error, which is restored in finally so a
        // throwing call cannot leave it redirected.
        System.setErr(new PrintStream(log, true));
        try {
            utils.info("hello");
            utils.warn("careful");
            utils.error("broken");
        } finally {
            System.setErr(err);
        }
        // Each line carries its level, the AppliedKJS logger name and the [AE2KJS] prefix.
        assertTrue(log.toString().contains("INFO com.elvitec.appliedkjs.AppliedKJS - [AE2KJS] hello"), log.toString());
        assertTrue(log.toString().contains("WARN com.elvitec.appliedkjs.AppliedKJS - [AE2KJS] careful"));
        assertTrue(log.toString().contains("ERROR com.elvitec.appliedkjs.AppliedKJS - [AE2KJS] broken"));

        // True only for registered ae2 ids in the matching registry: a vanilla id, an unregistered
        // ae2 id and an invalid id are all false.
        assertTrue(utils.isAe2Item("ae2:controller"));
        assertFalse(utils.isAe2Item("minecraft:iron_ingot") || utils.isAe2Item("ae2:nothing") || utils.isAe2Item("Bad Id"));
        assertTrue(utils.isAe2Block("ae2:drive"));
        assertFalse(utils.isAe2Block("minecraft:stone") || utils.isAe2Block("ae2:fluix_crystal"));

        // Each table maps uppercase constant names to ids; the item table holds 3 entries, and the
        // part and tag tables are fixed maps.
        assertEquals("ae2:certus_quartz_crystal", utils.ae2ItemIds().get("CERTUS_QUARTZ_CRYSTAL"));
        assertEquals(3, utils.ae2ItemIds().size());
        assertEquals("ae2:controller", utils.ae2BlockIds().get("CONTROLLER"));
        assertEquals(Map.of("TERMINAL", "ae2:terminal", "CRAFTING_TERMINAL", "ae2:crafting_terminal"), utils.ae2PartIds());
        assertEquals(Map.of("AETags.METAL_INGOTS", "ae2:metal_ingots", "AETags.KNIFE", "ae2:knife", "AETags.SPATIAL_BLACKLIST", "ae2:blacklisted/spatial"),
                utils.ae2Tags());
    }
}
