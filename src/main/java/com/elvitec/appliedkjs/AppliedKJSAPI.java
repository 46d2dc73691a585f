/*
 * Gives KubeJS scripts one shared entry point (INSTANCE) into Applied Energistics 2, with helpers
 * grouped into inner classes that each hold a public final field. Most query methods ask state()
 * for the running server's AppliedKJSServerState and return an empty list or map when no server is
 * running. Crafting and device helpers find an AE2 grid through gridAtInternal from a level and
 * block position. Crafting helpers run an AE2 crafting calculation, wait for its result and
 * flatten it into plain maps with an "ok" flag and an "error" text, so most failures come back as
 * data instead of exceptions. Recipe helpers only forward to the shared RECIPE_BUILDERS instance.
 */
package com.elvitec.appliedkjs;

import appeng.api.crafting.IPatternDetails;
import appeng.api.implementations.IPowerChannelState;
import appeng.api.implementations.blockentities.IChestOrDrive;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IInWorldGridNodeHost;
import appeng.api.networking.crafting.CalculationStrategy;
import appeng.api.networking.crafting.ICraftingPlan;
import appeng.api.networking.crafting.ICraftingRequester;
import appeng.api.networking.crafting.ICraftingService;
import appeng.api.networking.crafting.ICraftingSimulationRequester;
import appeng.api.networking.crafting.ICraftingSubmitResult;
import appeng.api.networking.security.IActionHost;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.MEStorage;
import appeng.me.helpers.PlayerSource;

import com.google.gson.JsonObject;
import com.elvitec.appliedkjs.AppliedKJSKeyWrappers.JSAEKey;
import com.elvitec.appliedkjs.AppliedKJSKeyWrappers.JSAEStack;

import dev.latvian.mods.kubejs.recipe.RecipesEventJS;

import it.unimi.dsi.fastutil.objects.Object2LongMap;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.jetbrains.annotations.Nullable;

/**
 * Holds no state of its own beyond the group objects; every group reaches shared data through the
 * static server(), state() and RECIPE_BUILDERS members, so all groups of INSTANCE see the same
 * server state.
 */
public class AppliedKJSAPI {

    /**
     * The groups are inner (non-static) classes, so each needs an enclosing AppliedKJSAPI and is
     * created when that instance is built. None of their constructors touch RECIPE_BUILDERS, so it
     * is harmless that INSTANCE is initialised before RECIPE_BUILDERS; Recipes reads that field
     * only when a method is called.
     */
    public final Compat compat = new Compat();
    public final Utils utils = new Utils();
    public final Recipes recipes = new Recipes();
    public final Network network = new Network();
    public final Keys keys = new Keys();
    public final Crafting crafting = new Crafting();
    public final Devices devices = new Devices();
    public final Debug debug = new Debug();
    public final Progression progression = new Progression();

    /**
     * Single instance handed to scripts; static initialisation builds it, and with it all nine
     * group objects, before RECIPE_BUILDERS is set.
     */
    public static final AppliedKJSAPI INSTANCE = new AppliedKJSAPI();
    public static final AppliedKJSRecipeBuilders RECIPE_BUILDERS = new AppliedKJSRecipeBuilders();

    /**
     * Can return null, for example when no server is running; every caller in this file either
     * checks for null or goes through state(), which does.
     */
    public static MinecraftServer server() {
        return ServerLifecycleHooks.getCurrentServer();
    }

    /**
     * Returns null instead of failing when there is no server, which is why the script-facing
     * methods below fall back to empty results, false or 0.
     */
    public static AppliedKJSServerState state() {
        MinecraftServer server = server();
        return server == null ? null : AppliedKJSServerState.get(server);
    }

    public class Compat {
        public String modId() { return AppliedKJS.MOD_ID; }
        public String pluginVersion() { return "1.0.0-sourcepack"; }
        public boolean isAe2Loaded() { return ModList.get().isLoaded("ae2"); }
        public boolean isKubeJsLoaded() { return ModList.get().isLoaded("kubejs"); }

        /**
         * Null becomes the empty string, which matches no case and yields false. Input is trimmed
         * and lower-cased first, so " Network_Events " becomes "network_events" and returns the
         * current enableNetworkEvents config value. Several features accept two spellings; the
         * three explicitly listed names and any unknown name always return false.
         */
        public boolean hasFeature(String feature) {
            String f = feature == null ? "" : feature.trim().toLowerCase(Locale.ROOT);
            return switch (f) {
                case "network_events", "networkevents" -> AppliedKJSConfig.SERVER.enableNetworkEvents.get();
                case "storage_events", "storageevents" -> AppliedKJSConfig.SERVER.enableStorageEvents.get();
                case "crafting_events", "craftingevents" -> AppliedKJSConfig.SERVER.enableCraftingEvents.get();
                case "terminal_opened_event", "terminalevents" -> AppliedKJSConfig.SERVER.enableTerminalEvents.get();
                case "progression_hooks", "player_milestones" -> AppliedKJSConfig.SERVER.enableProgressionHooks.get();
                case "craft_request_api" -> AppliedKJSConfig.SERVER.enableCraftRequestApi.get();
                case "security_denied_event" -> false;
                case "craft_failure_reason" -> false;
                case "terminal_action_events" -> false;
                default -> false;
            };
        }

        /**
         * LinkedHashMap keeps the entries in the order they are put, so scripts always see
         * minecraft, forge, kubejs, ae2 in that sequence. The values are fixed text, not versions
         * read at runtime.
         */
        public Map<String, Object> versionMatrix() {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("minecraft", "1.20.1");
            m.put("forge", "47.x (target)");
            m.put("kubejs", "2001.6.5+");
            m.put("ae2", "15.4.10+");
            return m;
        }
    }

    public class Utils {
        /**
         * All three log through the mod logger with an "[AE2KJS]" prefix so script messages can be
         * filtered in the log.
         */
        public void info(String msg) { AppliedKJS.LOGGER.info("[AE2KJS] {}", msg); }
        public void warn(String msg) { AppliedKJS.LOGGER.warn("[AE2KJS] {}", msg); }
        public void error(String msg) { AppliedKJS.LOGGER.error("[AE2KJS] {}", msg); }

        /**
         * True only when the id parses to a non-null ResourceLocation, that location is registered
         * in the Forge item registry, and the part of the location compared with "ae2" equals it;
         * an id from another namespace fails even if the item exists.
         */
        public boolean isAe2Item(String id) {
            ResourceLocation rl = ResourceLocation.m_135820_(id);
            return rl != null && ForgeRegistries.ITEMS.containsKey(rl) && "ae2".equals(rl.m_135827_());
        }

        /**
         * Same three checks as isAe2Item, but against the Forge block registry.
         */
        public boolean isAe2Block(String id) {
            ResourceLocation rl = ResourceLocation.m_135820_(id);
            return rl != null && ForgeRegistries.BLOCKS.containsKey(rl) && "ae2".equals(rl.m_135827_());
        }

        /**
         * Each of these three maps field names of an AE2 id-constant class to their text; see
         * reflectStringConstants for which fields are taken and how failures behave.
         */
        public Map<String, String> ae2ItemIds() { return reflectStringConstants("appeng.api.ids.AEItemIds"); }
        public Map<String, String> ae2BlockIds() { return reflectStringConstants("appeng.api.ids.AEBlockIds"); }
        public Map<String, String> ae2PartIds() { return reflectStringConstants("appeng.api.ids.AEPartIds"); }

        /**
         * Walks the root tag class and all of its public nested classes, keying each tag by a
         * dotted path that starts with "AETags". The map is filled as it goes, so a failure
         * partway through logs an error and returns the entries gathered up to then; if the class
         * cannot be loaded, the result is empty.
         */
        public Map<String, String> ae2Tags() {
            Map<String, String> out = new LinkedHashMap<>();
            try {
                Class<?> root = Class.forName("appeng.api.ids.AETags");
                reflectTagConstants(root, "AETags", out);
            } catch (Throwable t) {
                error("Failed to reflect AE2 tags: " + t.getMessage());
            }
            return out;
        }

        /**
         * Collects public static fields declared as String or ResourceLocation (as AE2 declares its
         * ids), mapping field name to text, in the order reflection lists them. If the class cannot
         * be loaded or read, the failure is logged and an empty or partial map is returned.
         */
        private Map<String, String> reflectStringConstants(String className) {
            Map<String, String> out = new LinkedHashMap<>();
            try {
                Class<?> c = Class.forName(className);
                for (Field f : c.getFields()) {
                    // Instance fields are skipped because f.get(null) below needs no object only
                    // for static fields.
                    if ((f.getModifiers() & Modifier.STATIC) != 0 && (f.getType() == String.class || f.getType() == ResourceLocation.class)) {
                        // String.valueOf turns a null constant into the text "null" instead of
                        // throwing; a later field with the same name would replace the earlier
                        // entry.
                        out.put(f.getName(), String.valueOf(f.get(null)));
                    }
                }
            } catch (Throwable t) {
                error("Failed to reflect " + className + ": " + t.getMessage());
            }
            return out;
        }

        /**
         * Adds an entry only for static fields whose value is a TagKey, and ignores other static
         * constants. It then recurses into the public member classes from getClasses(), appending
         * each simple name to the path; a tag field X in nested class N of the root is stored
         * under "AETags.N.X" and mapped to text built from the tag key. Access errors are passed
         * up to ae2Tags, which logs them.
         */
        private void reflectTagConstants(Class<?> c, String path, Map<String, String> out) throws IllegalAccessException {
            for (Field f : c.getFields()) {
                if ((f.getModifiers() & Modifier.STATIC) != 0) {
                    Object v = f.get(null);
                    if (v instanceof TagKey<?> tag) {
                        out.put(path + "." + f.getName(), tag.f_203868_().toString());
                    }
                }
            }
            for (Class<?> nested : c.getClasses()) {
                reflectTagConstants(nested, path + "." + nested.getSimpleName(), out);
            }
        }
    }

    /** JSON-backed AE2 recipe builders. */
    public class Recipes {
        /**
         * Methods without a RecipesEventJS only build or inspect recipe JSON and register nothing;
         * the overloads that take an event further down also add the recipe.
         */
        public JsonObject charger(Object ingredient, Object result) { return RECIPE_BUILDERS.charger(ingredient, result); }
        public JsonObject inscriber(Object middle, Object result) { return RECIPE_BUILDERS.inscriber(middle, result); }
        /**
         * Mode, top and bottom may be null; how a null slot is written into the JSON is left to
         * RECIPE_BUILDERS.
         */
        public JsonObject inscriber(@Nullable String mode, Object middle, @Nullable Object top, @Nullable Object bottom, Object result) { return RECIPE_BUILDERS.inscriber(mode, middle, top, bottom, result); }
        public JsonObject inscriberPress(Object middle, Object topPress, Object result) { return RECIPE_BUILDERS.inscriberPress(middle, topPress, result); }
        public JsonObject transformFluid(Object fluidOrTag, @Nullable List<?> ingredients, Object result, int count) { return RECIPE_BUILDERS.transformFluid(fluidOrTag, ingredients, result, count); }
        public JsonObject transformExplosion(@Nullable List<?> ingredients, Object result, int count) { return RECIPE_BUILDERS.transformExplosion(ingredients, result, count); }
        public JsonObject entropyHeat(Object input, Object output) { return RECIPE_BUILDERS.entropyHeat(input, output); }
        public JsonObject entropyCool(Object input, Object output) { return RECIPE_BUILDERS.entropyCool(input, output); }
        public JsonObject entropy(String mode, Object input, Object output) { return RECIPE_BUILDERS.entropy(mode, input, output); }
        public JsonObject matterCannon(Object ammo, double weight) { return RECIPE_BUILDERS.matterCannon(ammo, weight); }
        public boolean isValid(JsonObject json) { return RECIPE_BUILDERS.isValid(json); }
        public List<String> validate(JsonObject json) { return RECIPE_BUILDERS.validate(json); }
        /**
         * Unlike isValid and validate, this variant reports problems by throwing, so a script
         * calling it can be stopped partway through.
         */
        public void validateOrThrow(JsonObject json) { RECIPE_BUILDERS.validateOrThrow(json); }
        public String stringify(JsonObject json) { return RECIPE_BUILDERS.stringify(json); }

        /**
         * The two-argument form passes no id here; RECIPE_BUILDERS decides what a missing id
         * means.
         */
        public Object add(RecipesEventJS event, JsonObject json) { return RECIPE_BUILDERS.add(event, json); }
        public Object add(RecipesEventJS event, JsonObject json, @Nullable String id) { return RECIPE_BUILDERS.add(event, json, id); }

        /**
         * Every event overload without an id passes null for it, so the id rule lives only in
         * RECIPE_BUILDERS.
         */
        public Object charger(RecipesEventJS event, Object ingredient, Object result) { return RECIPE_BUILDERS.charger(event, ingredient, result, null); }
        public Object charger(RecipesEventJS event, Object ingredient, Object result, @Nullable String id) { return RECIPE_BUILDERS.charger(event, ingredient, result, id); }
        /**
         * The short inscriber forms build the JSON with the two-argument builder and then go
         * through add, while the forms taking a mode call the builder's event-aware inscriber
         * directly.
         */
        public Object inscriber(RecipesEventJS event, Object middle, Object result) { return RECIPE_BUILDERS.add(event, RECIPE_BUILDERS.inscriber(middle, result), null); }
        public Object inscriber(RecipesEventJS event, Object middle, Object result, @Nullable String id) { return RECIPE_BUILDERS.add(event, RECIPE_BUILDERS.inscriber(middle, result), id); }
        /**
         * The "top only" forms here and inscriberNoBottom always pass null as the bottom item;
         * inscriberWithBottom is the same as the seven-argument inscriber and only gives it a
         * clearer name.
         */
        public Object inscriber(RecipesEventJS event, @Nullable String mode, Object middle, @Nullable Object top, Object result) { return RECIPE_BUILDERS.inscriber(event, mode, middle, top, null, result, null); }
        public Object inscriber(RecipesEventJS event, @Nullable String mode, Object middle, @Nullable Object top, Object result, @Nullable String id) { return RECIPE_BUILDERS.inscriber(event, mode, middle, top, null, result, id); }
        public Object inscriber(RecipesEventJS event, @Nullable String mode, Object middle, @Nullable Object top, @Nullable Object bottom, Object result, @Nullable String id) { return RECIPE_BUILDERS.inscriber(event, mode, middle, top, bottom, result, id); }
        public Object inscriberWithBottom(RecipesEventJS event, @Nullable String mode, Object middle, @Nullable Object top, @Nullable Object bottom, Object result) { return RECIPE_BUILDERS.inscriber(event, mode, middle, top, bottom, result, null); }
        public Object inscriberWithBottom(RecipesEventJS event, @Nullable String mode, Object middle, @Nullable Object top, @Nullable Object bottom, Object result, @Nullable String id) { return RECIPE_BUILDERS.inscriber(event, mode, middle, top, bottom, result, id); }
        public Object inscriberNoBottom(RecipesEventJS event, @Nullable String mode, Object middle, @Nullable Object top, Object result) { return RECIPE_BUILDERS.inscriber(event, mode, middle, top, null, result, null); }
        public Object inscriberNoBottom(RecipesEventJS event, @Nullable String mode, Object middle, @Nullable Object top, Object result, @Nullable String id) { return RECIPE_BUILDERS.inscriber(event, mode, middle, top, null, result, id); }
        public Object inscriberPress(RecipesEventJS event, Object middle, Object topPress, Object result) { return RECIPE_BUILDERS.add(event, RECIPE_BUILDERS.inscriberPress(middle, topPress, result), null); }
        public Object inscriberPress(RecipesEventJS event, Object middle, Object topPress, Object result, @Nullable String id) { return RECIPE_BUILDERS.add(event, RECIPE_BUILDERS.inscriberPress(middle, topPress, result), id); }
        public Object transformFluid(RecipesEventJS event, Object fluidOrTag, @Nullable List<?> ingredients, Object result, int count) { return RECIPE_BUILDERS.transformFluid(event, fluidOrTag, ingredients, result, count, null); }
        public Object transformFluid(RecipesEventJS event, Object fluidOrTag, @Nullable List<?> ingredients, Object result, int count, @Nullable String id) { return RECIPE_BUILDERS.transformFluid(event, fluidOrTag, ingredients, result, count, id); }
        public Object transformExplosion(RecipesEventJS event, @Nullable List<?> ingredients, Object result, int count) { return RECIPE_BUILDERS.transformExplosion(event, ingredients, result, count, null); }
        public Object transformExplosion(RecipesEventJS event, @Nullable List<?> ingredients, Object result, int count, @Nullable String id) { return RECIPE_BUILDERS.transformExplosion(event, ingredients, result, count, id); }
        public Object entropy(RecipesEventJS event, String mode, Object input, Object output) { return RECIPE_BUILDERS.entropy(event, mode, input, output, null); }
        public Object entropy(RecipesEventJS event, String mode, Object input, Object output, @Nullable String id) { return RECIPE_BUILDERS.entropy(event, mode, input, output, id); }
        /**
         * These four helpers fix the mode text to "heat" or "cool" and otherwise behave like
         * entropy.
         */
        public Object entropyHeat(RecipesEventJS event, Object input, Object output) { return RECIPE_BUILDERS.entropy(event, "heat", input, output, null); }
        public Object entropyHeat(RecipesEventJS event, Object input, Object output, @Nullable String id) { return RECIPE_BUILDERS.entropy(event, "heat", input, output, id); }
        public Object entropyCool(RecipesEventJS event, Object input, Object output) { return RECIPE_BUILDERS.entropy(event, "cool", input, output, null); }
        public Object entropyCool(RecipesEventJS event, Object input, Object output, @Nullable String id) { return RECIPE_BUILDERS.entropy(event, "cool", input, output, id); }
        public Object matterCannon(RecipesEventJS event, Object ammo, double weight) { return RECIPE_BUILDERS.matterCannon(event, ammo, weight, null); }
        public Object matterCannon(RecipesEventJS event, Object ammo, double weight, @Nullable String id) { return RECIPE_BUILDERS.matterCannon(event, ammo, weight, id); }

        /**
         * Each remove helper returns the count reported by RECIPE_BUILDERS, which scripts can
         * check to confirm that a filter matched anything.
         */
        public int removeByType(RecipesEventJS event, String type) { return RECIPE_BUILDERS.removeByType(event, type); }
        public int removeByOutput(RecipesEventJS event, String type, Object output) { return RECIPE_BUILDERS.removeByOutput(event, type, output); }
        public int removeByInputContains(RecipesEventJS event, String type, Object inputNeedle) { return RECIPE_BUILDERS.removeByInputContains(event, type, inputNeedle); }
        public int removeByPredicateJsonContains(RecipesEventJS event, String type, String text) { return RECIPE_BUILDERS.removeByPredicateJsonContains(event, type, text); }
    }

    public class Keys {
        public JSAEKey fromString(String s) { return AppliedKJSKeyWrappers.fromString(s); }
        public JSAEKey wrapItem(ItemStack stack) { return AppliedKJSKeyWrappers.fromItemStack(stack); }
        public JSAEKey wrapFluid(FluidStack stack) { return AppliedKJSKeyWrappers.fromFluidStack(stack); }
        public JSAEKey wrap(AEKey key) { return AppliedKJSKeyWrappers.wrap(key); }
        public JSAEStack wrap(GenericStack stack) { return AppliedKJSKeyWrappers.wrap(stack); }

        /**
         * A null key always gives "0", whatever the amount; otherwise the wrapper formats the
         * amount for its own key type.
         */
        public String prettyAmount(JSAEKey key, long amount) {
            return key == null ? "0" : key.formatAmount(amount);
        }
    }

    public class Network {
        /**
         * Empty when no server is running; otherwise one summary map per grid that the server
         * state knows about.
         */
        public List<Map<String, Object>> grids() {
            AppliedKJSServerState s = state();
            return s == null ? List.of() : s.exportGridSummaries();
        }

        /**
         * Returns an immutable empty map both without a server and, depending on the server state,
         * for an unknown id.
         */
        public Map<String, Object> grid(String gridId) {
            AppliedKJSServerState s = state();
            return s == null ? Map.of() : s.exportGridSummary(gridId);
        }

        /**
         * Three separate cases give an empty map: no level, no grid-connected node host at the
         * position, or no running server.
         */
        public Map<String, Object> gridAt(ServerLevel level, int x, int y, int z) {
            if (level == null) return Map.of();
            IGrid grid = gridAtInternal(level, new BlockPos(x, y, z));
            if (grid == null) return Map.of();
            AppliedKJSServerState s = state();
            return s == null ? Map.of() : s.exportGridSummaryByObject(grid);
        }

        /**
         * The key arrives as encoded text and is decoded first; false means no server, a key that
         * did not decode, or a watch that the server state refused. The raw AEKey, the threshold
         * and the direction text go to the server state unchecked.
         */
        public boolean watchThreshold(String watchName, String gridId, String encodedKey, long threshold, String direction) {
            AppliedKJSServerState s = state();
            if (s == null) return false;
            JSAEKey key = AppliedKJSKeyWrappers.fromString(encodedKey);
            if (key == null) return false;
            return s.addThresholdWatch(watchName, gridId, key.raw(), threshold, direction);
        }

        /**
         * Returns how many watches the server state reports as removed, or 0 without a server.
         */
        public int clearThresholdWatches() {
            AppliedKJSServerState s = state();
            if (s == null) return 0;
            return s.clearThresholdWatches();
        }

        public List<Map<String, Object>> thresholdWatches() {
            AppliedKJSServerState s = state();
            return s == null ? List.of() : s.exportThresholdWatches();
        }
    }

    public class Crafting {
        /**
         * Checks run from cheapest to most costly: the config flag, the null player or level, the
         * key decode, then the grid lookup, so a disabled API never touches the world.
         */
        public Map<String, Object> plan(ServerPlayer player, ServerLevel level, int x, int y, int z, String encodedKey, long amount) {
            if (!AppliedKJSConfig.SERVER.enableCraftRequestApi.get()) {
                return Map.of("ok", false, "error", "Craft request API is disabled in server config");
            }
            if (player == null || level == null) return Map.of("ok", false, "error", "Player and level are required");
            JSAEKey k = AppliedKJSKeyWrappers.fromString(encodedKey);
            if (k == null) return Map.of("ok", false, "error", "Invalid encoded key: " + encodedKey);

            IGrid grid = gridAtInternal(level, new BlockPos(x, y, z));
            if (grid == null) return Map.of("ok", false, "error", "No AE2 grid found at that position");
            ICraftingService service = grid.getCraftingService();
            // Both this check and the try block below report failure as an error map, so scripts
            // only ever need to look at "ok".
            if (service == null) return Map.of("ok", false, "error", "Crafting service is unavailable on that grid");
            try {
                // The simulation requester carries a PlayerSource, so the calculation is evaluated
                // on behalf of this player.
                IActionSource actionSource = new PlayerSource(player);
                ICraftingSimulationRequester requester = new DummySimulationRequester(actionSource);
                // beginCraftingCalculation returns a Future; get() makes the calling thread wait
                // until AE2 has finished the calculation. Exceptions thrown while waiting or
                // computing are caught below and reported through their toString().
                ICraftingPlan plan = service.beginCraftingCalculation(level, requester, k.raw(), amount, CalculationStrategy.REPORT_MISSING_ITEMS).get();
                if (plan == null) return Map.of("ok", false, "error", "AE2 returned no crafting plan");
                return exportPlan(plan);
            } catch (Throwable t) {
                return Map.of("ok", false, "error", t.toString());
            }
        }

        /**
         * The block entity at the position must be both an IActionHost and an ICraftingRequester;
         * it serves as the host in the action source and as the requester that the submitted job
         * is attached to.
         */
        public Map<String, Object> submitViaHost(ServerPlayer player, ServerLevel level, int x, int y, int z, String encodedKey, long amount, boolean allowInaccessible) {
            if (!AppliedKJSConfig.SERVER.enableCraftRequestApi.get()) {
                return Map.of("ok", false, "error", "Craft request API is disabled in server config");
            }
            BlockPos pos = new BlockPos(x, y, z);
            BlockEntity be = level.m_7702_(pos);
            if (!(be instanceof IActionHost actionHost)) return Map.of("ok", false, "error", "Block entity is not an AE2 IActionHost");
            if (!(be instanceof ICraftingRequester requester)) return Map.of("ok", false, "error", "Block entity is not an AE2 ICraftingRequester");
            IGrid grid = gridAtInternal(level, pos);
            if (grid == null) return Map.of("ok", false, "error", "No AE2 grid found");
            JSAEKey k = AppliedKJSKeyWrappers.fromString(encodedKey);
            if (k == null) return Map.of("ok", false, "error", "Invalid key");
            ICraftingService service = grid.getCraftingService();
            if (service == null) return Map.of("ok", false, "error", "No crafting service");
            try {
                // Unlike plan, the action source here also names the block entity as the host, and
                // the same source is used for both calculating and submitting.
                IActionSource actionSource = new PlayerSource(player, actionHost);
                ICraftingPlan plan = service.beginCraftingCalculation(level, new DummySimulationRequester(actionSource), k.raw(), amount, CalculationStrategy.REPORT_MISSING_ITEMS).get();
                if (plan == null) return Map.of("ok", false, "error", "No plan");
                // The plan is submitted right after it is computed, with no specific CPU given;
                // allowInaccessible is passed straight through from the script.
                ICraftingSubmitResult result = service.submitJob(plan, requester, null, allowInaccessible, actionSource);
                // A LinkedHashMap is used here because errorCode and errorDetail may be null,
                // which Map.of would reject.
                Map<String, Object> out = new LinkedHashMap<>();
                out.put("ok", result != null && result.successful());
                out.put("errorCode", result == null || result.errorCode() == null ? null : result.errorCode().name());
                // When there is a result but its detail is null, String.valueOf stores the text
                // "null"; only a missing result stores a real null.
                out.put("errorDetail", result == null ? null : String.valueOf(result.errorDetail()));
                // Only submissions that produced a link get a craftingId, and only those are
                // registered with the server state, which is what cancelSubmittedCraft later looks
                // up by grid id and crafting id.
                if (result != null && result.link() != null) {
                    out.put("craftingId", String.valueOf(result.link().getCraftingID()));
                    AppliedKJSServerState s = state();
                    if (s != null) {
                        s.trackSubmittedCraftLink(grid, result.link());
                    }
                }
                return out;
            } catch (Throwable t) {
                return Map.of("ok", false, "error", t.toString());
            }
        }

        /**
         * False when no server is running or when the server state could not match or cancel the
         * pair of ids.
         */
        public boolean cancelSubmittedCraft(String gridId, String craftingId) {
            AppliedKJSServerState s = state();
            return s != null && s.cancelSubmittedCraft(gridId, craftingId);
        }

        public List<Map<String, Object>> cpus() {
            AppliedKJSServerState s = state();
            return s == null ? List.of() : s.exportCraftingCpus();
        }

        /**
         * Flattens the plan for scripts: flags and byte count as they are, the final output as
         * JSON text, and each item counter as a list of key and amount rows.
         */
        private Map<String, Object> exportPlan(ICraftingPlan plan) {
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("ok", true);
            out.put("simulation", plan.simulation());
            out.put("bytes", plan.bytes());
            out.put("multiplePaths", plan.multiplePaths());
            out.put("finalOutput", AppliedKJSKeyWrappers.wrap(plan.finalOutput()).toJson().toString());
            out.put("usedItems", keyCounter(plan.usedItems()));
            out.put("emittedItems", keyCounter(plan.emittedItems()));
            out.put("missingItems", keyCounter(plan.missingItems()));
            Map<String, Long> patterns = new LinkedHashMap<>();
            // Pattern keys are the text form of each pattern; if two patterns render to the same
            // text, the later entry replaces the earlier one in this map.
            for (Map.Entry<IPatternDetails, Long> e : plan.patternTimes().entrySet()) patterns.put(String.valueOf(e.getKey()), e.getValue());
            out.put("patternTimes", patterns);
            return out;
        }

        /**
         * A null counter gives an empty list, so scripts can always iterate the three lists; each
         * row holds the key as JSON text and its long amount.
         */
        private List<Map<String, Object>> keyCounter(KeyCounter kc) {
            List<Map<String, Object>> list = new ArrayList<>();
            if (kc == null) return list;
            for (Object2LongMap.Entry<AEKey> e : kc) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("key", AppliedKJSKeyWrappers.wrap(e.getKey()).toJsonString());
                row.put("amount", e.getLongValue());
                list.add(row);
            }
            return list;
        }
    }

    public class Devices {
        /**
         * Reports a block entity's class, dimension and position, then adds power, drive-cell and
         * grid details only when the block entity supports them; a missing level or block entity
         * returns ok=false.
         */
        public Map<String, Object> inspect(ServerLevel level, int x, int y, int z) {
            if (level == null) return Map.of("ok", false, "error", "No level");
            BlockPos pos = new BlockPos(x, y, z);
            BlockEntity be = level.m_7702_(pos);
            if (be == null) return Map.of("ok", false, "error", "No block entity");
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("ok", true);
            out.put("class", be.getClass().getName());
            out.put("dimension", level.m_46472_().m_135782_().toString());
            out.put("pos", pos.m_123344_());

            if (be instanceof IPowerChannelState pcs) {
                out.put("isPowered", pcs.isPowered());
                out.put("isActive", pcs.isActive());
            }

            // One row per slot; an empty slot gets present=false and no kinds or totalAmount, so
            // scripts must test present before reading those fields.
            if (be instanceof IChestOrDrive drive) {
                out.put("cellCount", drive.getCellCount());
                List<Map<String, Object>> cells = new ArrayList<>();
                for (int i = 0; i < drive.getCellCount(); i++) {
                    MEStorage inv = drive.getCellInventory(i);
                    Map<String, Object> c = new LinkedHashMap<>();
                    c.put("slot", i);
                    c.put("present", inv != null);
                    if (inv != null) {
                        // Counts what the cell offers: a cell holding 64 of one key and 1000 of
                        // another gives kinds=2 and totalAmount=1064.
                        KeyCounter kc = new KeyCounter();
                        inv.getAvailableStacks(kc);
                        long kinds = kc.size();
                        long total = 0;
                        for (Object2LongMap.Entry<AEKey> e : kc) total += e.getLongValue();
                        c.put("kinds", kinds);
                        c.put("totalAmount", total);
                    }
                    cells.add(c);
                }
                out.put("cells", cells);
            }

            IGrid grid = gridAtInternal(level, pos);
            if (grid != null) {
                // Takes the server state from the level's own server instead of state(), so this
                // path does not go through ServerLifecycleHooks.
                out.put("grid", AppliedKJSServerState.get(level.m_7654_()).exportGridSummaryByObject(grid));
            }
            return out;
        }

        /**
         * Matches on the class name only, ignoring case: "appeng.x.TerminalMenu" is true, while
         * "com.x.TerminalMenu" is false because the name must start with "appeng.".
         */
        public boolean isTerminalMenuClass(String name) {
            if (name == null) return false;
            String s = name.toLowerCase(Locale.ROOT);
            return s.startsWith("appeng.") && s.contains("terminal");
        }
    }

    public class Debug {
        /**
         * Returns null without a server; otherwise whatever text the server state gives back after
         * writing the dump.
         */
        public String dumpSummaryToFile() {
            AppliedKJSServerState s = state();
            return s == null ? null : s.dumpSummaryToFile();
        }

        /**
         * Same data as Network.grids, repeated here so debug scripts have it under this group too.
         */
        public List<Map<String, Object>> grids() {
            AppliedKJSServerState s = state();
            return s == null ? List.of() : s.exportGridSummaries();
        }

        public Map<String, Object> stats() {
            AppliedKJSServerState s = state();
            return s == null ? Map.of() : s.exportStats();
        }
    }

    public class Progression {
        /**
         * The three progression helpers are thin forwards to AppliedKJSProgressionHooks; null
         * handling and milestone storage are decided there.
         */
        public boolean hasMilestone(ServerPlayer player, String milestoneId) {
            return AppliedKJSProgressionHooks.hasMilestone(player, milestoneId);
        }

        public boolean grantMilestone(ServerPlayer player, String milestoneId, String detail) {
            return AppliedKJSProgressionHooks.grantMilestone(player, milestoneId, detail);
        }

        public List<String> milestones(ServerPlayer player) {
            return AppliedKJSProgressionHooks.listMilestones(player);
        }
    }

    /** Returns the grid of the first side of the node host at pos that is connected to one. */
    private static IGrid gridAtInternal(ServerLevel level, BlockPos pos) {
        // A block entity that is missing or is not an IInWorldGridNodeHost gives null straight
        // away.
        BlockEntity be = level.m_7702_(pos);
        if (!(be instanceof IInWorldGridNodeHost host)) return null;
        // Sides are tried in the order Direction.values() lists them (down, up, north, south,
        // west, east); the first node that is already part of a grid decides the result, so a host
        // whose sides sit on different grids reports only the first.
        for (Direction dir : Direction.values()) {
            IGridNode node = host.getGridNode(dir);
            if (node != null && node.getGrid() != null) {
                return node.getGrid();
            }
        }
        return null;
    }

    /**
     * Exists only to hand AE2 an action source for a simulated calculation; it holds no other
     * state, and a null source is stored and returned as it is.
     */
    private static class DummySimulationRequester implements ICraftingSimulationRequester {
        private final IActionSource actionSource;
        private DummySimulationRequester(@Nullable IActionSource actionSource) {
            this.actionSource = actionSource;
        }
        @Override
        public @Nullable IActionSource getActionSource() {
            return actionSource;
        }
    }
}
