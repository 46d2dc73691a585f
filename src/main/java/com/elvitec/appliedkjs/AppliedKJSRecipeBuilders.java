/*
 * Builds recipe JSON for the ae2 recipe types charger, inscriber, transform, entropy and
 * matter_cannon from loosely typed script values (strings, maps, JSON objects, key wrappers) and
 * registers or removes such recipes through a KubeJS recipes event. Each public builder turns its
 * arguments into ingredient, result or block/fluid state objects through the private helpers. The
 * event overloads call the matching builder and then add, which validates before calling
 * event.custom and then sets an optional id. Validation checks the required top-level keys for
 * each type and then walks the whole tree, testing item, fluid and block ids against the Forge
 * registries as they stand at call time. The only shared state is one static Gson.
 */
package com.elvitec.appliedkjs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import dev.latvian.mods.kubejs.recipe.RecipeJS;
import dev.latvian.mods.kubejs.recipe.RecipesEventJS;
import dev.latvian.mods.kubejs.recipe.filter.RecipeFilter;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public class AppliedKJSRecipeBuilders {
	/**
	 * Reused by stringify and by toJsonElement to turn scalars into JSON primitives.
	 */
	private static final Gson GSON = new Gson();

	/**
	 * The count passed to itemResult is fixed at 1, so the result never gets a "count" key.
	 */
	public JsonObject charger(Object ingredient, Object result) {
		JsonObject root = new JsonObject();
		root.addProperty("type", "ae2:charger");
		root.add("ingredient", ingredientObject(ingredient));
		root.add("result", itemResult(result, 1));
		return root;
	}

	/**
	 * Plain inscribe with only the middle slot; top and bottom are left out of "ingredients".
	 */
	public JsonObject inscriber(Object middle, Object result) {
		return inscriber("inscribe", middle, null, null, result);
	}

	/**
	 * A null or blank mode falls back to "inscribe". Middle is required because ingredientObject
	 * throws on null. Top and bottom are written only when non-null.
	 */
	public JsonObject inscriber(String mode, Object middle, Object top, Object bottom, Object result) {
		JsonObject root = new JsonObject();
		root.addProperty("type", "ae2:inscriber");
		root.addProperty("mode", mode == null || mode.isBlank() ? "inscribe" : mode);

		JsonObject ingredients = new JsonObject();
		ingredients.add("middle", ingredientObject(middle));
		if (top != null) {
			ingredients.add("top", ingredientObject(top));
		}
		if (bottom != null) {
			ingredients.add("bottom", ingredientObject(bottom));
		}
		root.add("ingredients", ingredients);
		root.add("result", itemResult(result, 1));
		return root;
	}

	/**
	 * "press" mode with a top press only; the bottom slot is never written.
	 */
	public JsonObject inscriberPress(Object middle, Object topPress, Object result) {
		return inscriber("press", middle, topPress, null, result);
	}

	/**
	 * The circumstance tag is stored without its hash, e.g. "#minecraft:water" becomes tag
	 * "minecraft:water"; a count of 1 writes no count key.
	 */
	public JsonObject transformFluid(Object fluidTag, List<?> ingredients, Object result, int count) {
		// A plain id such as "minecraft:water" fails here, since only values starting with '#'
		// count as tags.
		if (!isTagString(fluidTag)) {
			throw new IllegalArgumentException("AE2 transform fluid circumstance requires a fluid tag (example: #minecraft:water). Got: " + fluidTag);
		}
		JsonObject root = new JsonObject();
		root.addProperty("type", "ae2:transform");
		JsonObject circumstance = new JsonObject();
		circumstance.addProperty("type", "fluid");
		circumstance.addProperty("tag", stripLeadingHash(String.valueOf(fluidTag)));
		root.add("circumstance", circumstance);
		root.add("ingredients", ingredientArray(ingredients));
		root.add("result", itemResult(result, count));
		return root;
	}

	/**
	 * The explosion circumstance carries only its type; a null ingredient list gives an empty
	 * "ingredients" array.
	 */
	public JsonObject transformExplosion(List<?> ingredients, Object result, int count) {
		JsonObject root = new JsonObject();
		root.addProperty("type", "ae2:transform");
		JsonObject circumstance = new JsonObject();
		circumstance.addProperty("type", "explosion");
		root.add("circumstance", circumstance);
		root.add("ingredients", ingredientArray(ingredients));
		root.add("result", itemResult(result, count));
		return root;
	}

	public JsonObject entropyHeat(Object input, Object output) {
		return entropy("heat", input, output);
	}

	public JsonObject entropyCool(Object input, Object output) {
		return entropy("cool", input, output);
	}

	/**
	 * The mode is written as given, with no default; input goes through block/fluid inference, and
	 * output may also be a list of drops.
	 */
	public JsonObject entropy(String mode, Object input, Object output) {
		JsonObject root = new JsonObject();
		root.addProperty("type", "ae2:entropy");
		root.addProperty("mode", mode);
		root.add("input", entropyInputObject(input));
		root.add("output", entropyOutputObject(output));
		return root;
	}

	/**
	 * Weight is stored as a JSON number with no range check.
	 */
	public JsonObject matterCannon(Object ammo, double weight) {
		JsonObject root = new JsonObject();
		root.addProperty("type", "ae2:matter_cannon");
		root.add("ammo", ingredientObject(ammo));
		root.addProperty("weight", weight);
		return root;
	}

	/**
	 * Validation runs before event.custom, so invalid JSON throws IllegalArgumentException and
	 * nothing is registered.
	 */
	public RecipeJS add(RecipesEventJS event, JsonObject json) {
		validateOrThrow(json);
		return event.custom(json);
	}

	/**
	 * The recipe is created first. The id is applied only when it is non-blank and the lookup
	 * gives a non-null location; otherwise the recipe keeps the id event.custom assigned.
	 */
	public RecipeJS add(RecipesEventJS event, JsonObject json, String id) {
		validateOrThrow(json);
		RecipeJS recipe = event.custom(json);
		if (id != null && !id.isBlank()) {
			ResourceLocation rl = ResourceLocation.m_135820_(id);
			if (rl != null) {
				recipe.id(rl);
			}
		}
		return recipe;
	}

	/**
	 * Each overload below builds the JSON with the matching builder and hands it to add, so the
	 * same validation and id rules apply.
	 */
	public RecipeJS charger(RecipesEventJS event, Object ingredient, Object result, String id) {
		return add(event, charger(ingredient, result), id);
	}

	public RecipeJS inscriber(RecipesEventJS event, String mode, Object middle, Object top, Object bottom, Object result, String id) {
		return add(event, inscriber(mode, middle, top, bottom, result), id);
	}

	public RecipeJS transformFluid(RecipesEventJS event, Object fluidTag, List<?> ingredients, Object result, int count, String id) {
		return add(event, transformFluid(fluidTag, ingredients, result, count), id);
	}

	public RecipeJS transformExplosion(RecipesEventJS event, List<?> ingredients, Object result, int count, String id) {
		return add(event, transformExplosion(ingredients, result, count), id);
	}

	public RecipeJS entropy(RecipesEventJS event, String mode, Object input, Object output, String id) {
		return add(event, entropy(mode, input, output), id);
	}

	public RecipeJS matterCannon(RecipesEventJS event, Object ammo, double weight, String id) {
		return add(event, matterCannon(ammo, weight), id);
	}

	/**
	 * The type is normalized first, e.g. "charger" becomes "ae2:charger" and null becomes
	 * "ae2:inscriber". Every remove helper here returns -1 whatever was removed.
	 */
	public int removeByType(RecipesEventJS event, String type) {
		Map<String, Object> filter = new HashMap<>();
		filter.put("type", normalizeType(type));
		event.remove(RecipeFilter.of(null, filter));
		return -1;
	}

	public int removeByOutput(RecipesEventJS event, String type, Object outputItem) {
		Map<String, Object> filter = new HashMap<>();
		filter.put("type", normalizeType(type));
		// idString lets the output be a string, a ResourceLocation or a key wrapper.
		filter.put("output", idString(outputItem));
		event.remove(RecipeFilter.of(null, filter));
		return -1;
	}

	/**
	 * Matches on the whole serialized recipe JSON, outputs included. "minecraft:iron" also matches
	 * "minecraft:iron_block". A "#tag" is matched without its '#', as tags are written in the JSON.
	 */
	public int removeByInputContains(RecipesEventJS event, String type, Object itemOrTag) {
		Map<String, Object> filter = new HashMap<>();
		filter.put("type", normalizeType(type));
		String needle = stripLeadingHash(String.valueOf(itemOrTag));
		event.forEachRecipe(RecipeFilter.of(null, filter), recipe -> {
			// Recipes without JSON are skipped, since there is no text to search.
			if (recipe.json == null) {
				return;
			}
			if (recipe.json.toString().contains(needle)) {
				recipe.remove();
			}
		});
		return -1;
	}

	/**
	 * Unlike removeByInputContains, the text is matched exactly as given, hash included, against
	 * the serialized JSON.
	 */
	public int removeByPredicateJsonContains(RecipesEventJS event, String type, String text) {
		Map<String, Object> filter = new HashMap<>();
		filter.put("type", normalizeType(type));
		event.forEachRecipe(RecipeFilter.of(null, filter), recipe -> {
			if (recipe.json == null) {
				return;
			}
			if (recipe.json.toString().contains(text)) {
				recipe.remove();
			}
		});
		return -1;
	}

	/**
	 * Collects every problem instead of stopping at the first, except a missing type, which
	 * returns at once. An unsupported type still adds its error and then runs the registry walk.
	 * For example, a charger without "result" gives "Missing key: result".
	 */
	public List<String> validate(JsonObject json) {
		List<String> errors = new ArrayList<>();
		String type = getString(json, "type");
		if (type == null || type.isBlank()) {
			errors.add("Missing recipe type");
			return errors;
		}
		switch (type) {
			case "ae2:charger" -> {
				require(json, "ingredient", errors);
				require(json, "result", errors);
			}
			case "ae2:inscriber" -> {
				require(json, "mode", errors);
				require(json, "ingredients", errors);
				require(json, "result", errors);
				// getObj gives null when "ingredients" is not an object, so the middle check runs
				// only for object-shaped ingredients.
				JsonObject ingredients = getObj(json, "ingredients");
				if (ingredients != null && !ingredients.has("middle")) {
					errors.add("Inscriber recipe is missing ingredients.middle");
				}
			}
			case "ae2:transform" -> {
				require(json, "circumstance", errors);
				require(json, "ingredients", errors);
				require(json, "result", errors);
			}
			case "ae2:entropy" -> {
				require(json, "mode", errors);
				require(json, "input", errors);
				require(json, "output", errors);
			}
			case "ae2:matter_cannon" -> {
				require(json, "ammo", errors);
				require(json, "weight", errors);
			}
			default -> errors.add("Unsupported AE2 recipe type for validator: " + type);
		}
		// Starts with a null parent key, so top-level strings such as "type" and "mode" are never
		// taken as registry ids.
		validateRegistryRefs(json, null, errors);
		return errors;
	}

	public boolean isValid(JsonObject json) {
		return validate(json).isEmpty();
	}

	public void validateOrThrow(JsonObject json) {
		List<String> errors = validate(json);
		if (!errors.isEmpty()) {
			throw new IllegalArgumentException("Invalid AE2 recipe JSON: " + String.join("; ", errors));
		}
	}
	public String stringify(JsonObject json) {
		return GSON.toJson(json);
	}

	/**
	 * What a value means depends on the key above it. A string under "item" is an item id and one
	 * under "fluid" is a fluid id. An object under "result" or inside a "drops" array has its "id"
	 * checked as an item; under "block" it is a block and under "fluid" a fluid. Tags are not
	 * checked. Example: {"input":{"block":{"id":"minecraft:stone"}}} reaches the block check
	 * through the "block" key.
	 */
	private static void validateRegistryRefs(JsonElement e, String parentKey, List<String> errors) {
		if (e == null || e.isJsonNull()) {
			return;
		}
		if (e.isJsonArray()) {
			// Array elements inherit the key plus "[]", so elements of "drops" arrive as
			// "drops[]"; a null parent stays null.
			String arrayParent = parentKey == null ? null : parentKey + "[]";
			for (JsonElement x : e.getAsJsonArray()) {
				validateRegistryRefs(x, arrayParent, errors);
			}
			return;
		}
		if (e.isJsonPrimitive()) {
			if (!e.getAsJsonPrimitive().isString()) {
				return;
			}
			String value = e.getAsString();
			if ("item".equals(parentKey)) {
				validateItemId(value, errors);
			} else if ("fluid".equals(parentKey)) {
				validateFluidId(value, errors);
			}
			return;
		}
		if (!e.isJsonObject()) {
			return;
		}
		JsonObject o = e.getAsJsonObject();
		// Covers stack objects in the "id" form; objects in the "item" form are caught when the
		// loop below recurses with key "item".
		if (("result".equals(parentKey) || "drops[]".equals(parentKey)) && o.has("id") && o.get("id").isJsonPrimitive()) {
			validateItemId(o.get("id").getAsString(), errors);
		}
		if ("block".equals(parentKey) && o.has("id") && o.get("id").isJsonPrimitive()) {
			validateBlockId(o.get("id").getAsString(), errors);
		}
		if ("fluid".equals(parentKey) && o.has("id") && o.get("id").isJsonPrimitive()) {
			validateFluidId(o.get("id").getAsString(), errors);
		}
		for (Map.Entry<String, JsonElement> entry : o.entrySet()) {
			validateRegistryRefs(entry.getValue(), entry.getKey(), errors);
		}
	}

	/**
	 * Errors are appended rather than thrown, so one pass can report several unknown ids.
	 */
	private static void validateItemId(String id, List<String> errors) {
		ResourceLocation rl = ResourceLocation.m_135820_(id);
		if (rl == null || !ForgeRegistries.ITEMS.containsKey(rl)) {
			errors.add("Unknown item id: " + id);
		}
	}

	private static void validateFluidId(String id, List<String> errors) {
		ResourceLocation rl = ResourceLocation.m_135820_(id);
		if (rl == null || !ForgeRegistries.FLUIDS.containsKey(rl)) {
			errors.add("Unknown fluid id: " + id);
		}
	}

	private static void validateBlockId(String id, List<String> errors) {
		ResourceLocation rl = ResourceLocation.m_135820_(id);
		if (rl == null || !ForgeRegistries.BLOCKS.containsKey(rl)) {
			errors.add("Unknown block id: " + id);
		}
	}

	/**
	 * Checks only that the key is present; the value's type and content are not examined.
	 */
	private static void require(JsonObject o, String key, List<String> errors) {
		if (o == null || !o.has(key)) {
			errors.add("Missing key: " + key);
		}
	}

	private static JsonObject getObj(JsonObject o, String key) {
		if (o == null || !o.has(key) || !o.get(key).isJsonObject()) {
			return null;
		}
		return o.getAsJsonObject(key);
	}

	private static String getString(JsonObject o, String key) {
		if (o == null || !o.has(key) || !o.get(key).isJsonPrimitive()) {
			return null;
		}
		return o.get(key).getAsString();
	}

	/**
	 * A null list gives an empty array; each element goes through ingredientObject, so a null
	 * element throws.
	 */
	private static JsonArray ingredientArray(List<?> ingredients) {
		JsonArray arr = new JsonArray();
		if (ingredients == null) {
			return arr;
		}
		for (Object ingredient : ingredients) {
			arr.add(ingredientObject(ingredient));
		}
		return arr;
	}

	/**
	 * The checks run in a fixed order. A JsonObject is deep-copied, so later edits to the caller's
	 * object do not reach the recipe. A key wrapper becomes {"fluid":id} or {"item":id}, and a Map
	 * is converted. Anything else is stringified: "#forge:ingots/iron" gives
	 * {"tag":"forge:ingots/iron"} and "minecraft:stone" gives {"item":"minecraft:stone"}.
	 */
	private static JsonObject ingredientObject(Object value) {
		if (value == null) {
			throw new IllegalArgumentException("Ingredient value cannot be null");
		}
		if (value instanceof JsonObject jo) {
			return jo.deepCopy();
		}
		if (value instanceof AppliedKJSKeyWrappers.JSAEKey jsKey) {
			JsonObject keyObject = new JsonObject();
			if (jsKey.isFluid()) {
				keyObject.addProperty("fluid", jsKey.id());
			} else {
				keyObject.addProperty("item", jsKey.id());
			}
			return keyObject;
		}
		if (value instanceof Map<?, ?> map) {
			return asJsonObject(toJsonElement(map), "ingredient");
		}
		String s = String.valueOf(value);
		if (isTagString(s)) {
			JsonObject tagObject = new JsonObject();
			tagObject.addProperty("tag", stripLeadingHash(s));
			return tagObject;
		}
		JsonObject itemObject = new JsonObject();
		itemObject.addProperty("item", s);
		return itemObject;
	}

	/**
	 * Accepts the "id" form and renames it, e.g. {"id":"minecraft:diamond"} becomes
	 * {"item":"minecraft:diamond"}; anything still without "item", such as a map holding only
	 * "tag", throws.
	 */
	private static JsonObject itemResult(Object value, int count) {
		JsonObject result = itemStackResult(value, count);
		if (!result.has("item") && result.has("id") && result.get("id").isJsonPrimitive()) {
			String id = result.get("id").getAsString();
			result.remove("id");
			result.addProperty("item", id);
		}
		if (!result.has("item")) {
			throw new IllegalArgumentException("AE2 1.20.1 recipe results require an item stack object with an 'item' field");
		}
		return result;
	}

	/**
	 * "count" is written only when count is not 1, and it overwrites any count in a passed object.
	 * With count 4 and {"item":"x","count":2}, the result has count 4. Zero and negative counts
	 * are written as is.
	 */
	private static JsonObject itemStackResult(Object value, int count) {
		if (value == null) {
			throw new IllegalArgumentException("Result value cannot be null");
		}
		JsonObject result;
		if (value instanceof JsonObject jo) {
			result = jo.deepCopy();
		} else if (value instanceof Map<?, ?> map) {
			result = asJsonObject(toJsonElement(map), "result");
		} else if (value instanceof AppliedKJSKeyWrappers.JSAEKey jsKey) {
			// Fluid keys are rejected because item stack results carry only items.
			if (jsKey.isFluid()) {
				throw new IllegalArgumentException("Item result cannot be a fluid AE key: " + jsKey.id());
			}
			result = new JsonObject();
			result.addProperty("item", jsKey.id());
		} else {
			result = new JsonObject();
			result.addProperty("item", idString(value));
		}
		if (count != 1) {
			result.addProperty("count", count);
		}
		return result;
	}

	/**
	 * Resolution runs in this order: a JSON or map passthrough, then an explicit "fluid:" or
	 * "block:" prefix, then the registries. Blocks are checked before fluids, so an id present in
	 * both registries becomes a block state unless "fluid:" forces a fluid.
	 */
	private static JsonObject entropyInputObject(Object value) {
		JsonObject passthrough = tryJsonObject(value);
		if (passthrough != null) {
			return passthrough;
		}
		String id = explicitOrInferredEntropyTargetId(value);
		if (id.startsWith("fluid:")) return fluidStateObject(id.substring("fluid:".length()));
		if (id.startsWith("block:")) return blockStateObject(id.substring("block:".length()));
		ResourceLocation rl = ResourceLocation.m_135820_(id);
		if (rl != null && ForgeRegistries.BLOCKS.containsKey(rl)) {
			return blockStateObject(id);
		}
		if (rl != null && ForgeRegistries.FLUIDS.containsKey(rl)) {
			return fluidStateObject(id);
		}
		throw new IllegalArgumentException("Could not infer AE2 entropy input type for '" + value + "'. Use 'block:<id>', 'fluid:<id>', or pass a JSON/map object like {block:{id:\"minecraft:stone\"}}.");
	}

	/**
	 * An Iterable or array becomes {"drops":[...]}, with each element passed through itemResult at
	 * count 1. Strings are not Iterable, so a single string falls through to the same block/fluid
	 * inference as inputs.
	 */
	private static JsonObject entropyOutputObject(Object value) {
		JsonObject passthrough = tryJsonObject(value);
		if (passthrough != null) {
			return passthrough;
		}
		if (value instanceof Iterable<?> iterable) {
			JsonObject out = new JsonObject();
			JsonArray drops = new JsonArray();
			for (Object v : iterable) {
				drops.add(itemResult(v, 1));
			}
			out.add("drops", drops);
			return out;
		}
		if (value != null && value.getClass().isArray()) {
			JsonObject out = new JsonObject();
			JsonArray drops = new JsonArray();
			int len = Array.getLength(value);
			for (int i = 0; i < len; i++) {
				drops.add(itemResult(Array.get(value, i), 1));
			}
			out.add("drops", drops);
			return out;
		}
		return entropyInputObject(value);
	}

	/**
	 * A non-fluid key wrapper is always treated as a block. Strings are trimmed and returned with
	 * any prefix kept, so the caller does the prefix split.
	 */
	private static String explicitOrInferredEntropyTargetId(Object value) {
		if (value == null) {
			throw new IllegalArgumentException("Entropy input/output cannot be null");
		}
		if (value instanceof AppliedKJSKeyWrappers.JSAEKey jsKey) {
			if (jsKey.isFluid()) {
				return "fluid:" + jsKey.id();
			}
			return "block:" + jsKey.id();
		}
		String s = String.valueOf(value).trim();
		if (s.startsWith("fluid:") || s.startsWith("block:")) {
			return s;
		}
		return s;
	}

	private static JsonObject blockStateObject(String blockId) {
		JsonObject root = new JsonObject();
		JsonObject block = new JsonObject();
		block.addProperty("id", blockId);
		root.add("block", block);
		return root;
	}

	private static JsonObject fluidStateObject(String fluidId) {
		JsonObject root = new JsonObject();
		JsonObject fluid = new JsonObject();
		fluid.addProperty("id", fluidId);
		root.add("fluid", fluid);
		return root;
	}

	/**
	 * Returns null for anything that is not a JsonObject or Map, null included, so callers fall
	 * back to id inference, which then throws on null.
	 */
	private static JsonObject tryJsonObject(Object value) {
		if (value == null) {
			return null;
		}
		if (value instanceof JsonObject jo) {
			return jo.deepCopy();
		}
		if (value instanceof Map<?, ?> map) {
			JsonElement e = toJsonElement(map);
			if (e.isJsonObject()) {
				return e.getAsJsonObject();
			}
			throw new IllegalArgumentException("Expected a JSON object/map but got: " + e);
		}
		return null;
	}

	private static JsonObject asJsonObject(JsonElement e, String what) {
		if (e == null || e.isJsonNull() || !e.isJsonObject()) {
			throw new IllegalArgumentException("Expected " + what + " to be a JSON object, got: " + e);
		}
		return e.getAsJsonObject();
	}

	/**
	 * Converts recursively: map keys are stringified, JSON elements are deep-copied, and arrays
	 * are read through reflection so primitive arrays such as int[] work. Any unknown type ends up
	 * as its string form.
	 */
	private static JsonElement toJsonElement(Object value) {
		if (value == null) {
			return JsonNull.INSTANCE;
		}
		if (value instanceof JsonElement je) {
			return je.deepCopy();
		}
		if (value instanceof Map<?, ?> map) {
			JsonObject jo = new JsonObject();
			for (Map.Entry<?, ?> entry : map.entrySet()) {
				jo.add(String.valueOf(entry.getKey()), toJsonElement(entry.getValue()));
			}
			return jo;
		}
		if (value instanceof Iterable<?> iterable) {
			JsonArray arr = new JsonArray();
			for (Object v : iterable) {
				arr.add(toJsonElement(v));
			}
			return arr;
		}
		// Collections were already handled by the Iterable branch above; this one catches Java
		// arrays, which are not Iterable.
		if (value.getClass().isArray()) {
			JsonArray arr = new JsonArray();
			int len = Array.getLength(value);
			for (int i = 0; i < len; i++) {
				arr.add(toJsonElement(Array.get(value, i)));
			}
			return arr;
		}
		if (value instanceof AppliedKJSKeyWrappers.JSAEKey jsKey) {
			JsonObject jo = new JsonObject();
			if (jsKey.isFluid()) {
				jo.addProperty("fluid", jsKey.id());
			} else {
				jo.addProperty("item", jsKey.id());
			}
			return jo;
		}
		if (value instanceof ResourceLocation rl) {
			return GSON.toJsonTree(rl.toString());
		}
		if (value instanceof Number || value instanceof Boolean || value instanceof Character || value instanceof String) {
			return GSON.toJsonTree(value);
		}
		return GSON.toJsonTree(String.valueOf(value));
	}

	/**
	 * Any value whose string form begins with '#' counts as a tag; null does not.
	 */
	private static boolean isTagString(Object o) {
		return o != null && String.valueOf(o).startsWith("#");
	}

	/**
	 * Removes only one leading '#'; "##a" becomes "#a".
	 */
	private static String stripLeadingHash(String s) {
		return s.startsWith("#") ? s.substring(1) : s;
	}

	private static String idString(Object o) {
		if (o == null) {
			throw new IllegalArgumentException("ID value cannot be null");
		}
		if (o instanceof ResourceLocation rl) {
			return rl.toString();
		}
		if (o instanceof AppliedKJSKeyWrappers.JSAEKey jsKey) {
			return jsKey.id();
		}
		return String.valueOf(o);
	}

	/**
	 * Examples: null or blank gives "ae2:inscriber", "transform" gives "ae2:transform", and
	 * "minecraft:smelting" stays as is because it already has a colon.
	 */
	private static String normalizeType(String type) {
		if (type == null || type.isBlank()) {
			return "ae2:inscriber";
		}
		return type.contains(":") ? type : ("ae2:" + type);
	}
}
