/*
 * Tests the AE2Recipes binding, fetched anew after a server start before each test. Builders turn
 * ids and amounts into the JsonObject each AE2 recipe type reads. validate and its wrappers report
 * missing keys and unknown registry ids in such JSON. The RecipesEventJS overloads validate before
 * adding a recipe, and the removal helpers filter an event's existing recipes by type plus output,
 * input or raw JSON text.
 */
package com.elvitec.appliedkjs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.latvian.mods.kubejs.recipe.RecipeJS;
import dev.latvian.mods.kubejs.recipe.RecipesEventJS;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Jobs 9, 10 and 11: AE2Recipes builds, checks, registers and removes recipes. */
class RecipesTest extends HostHarness {
    AppliedKJSAPI.Recipes recipes;

    @BeforeEach
    void startServer() throws Exception {
        start("");
        recipes = binding("AE2Recipes");
    }

    static JsonObject json(String text) {
        // Swaps single quotes for double so JSON fits inside Java strings. Gson compares
        // JsonObjects by their members, so key order in these literals does not matter.
        return JsonParser.parseString(text.replace('\'', '"')).getAsJsonObject();
    }

    @Test
    void buildersWriteTheJsonAe2Reads() {
        // A leading # makes the ingredient a tag entry, and a plain id becomes an item entry.
        assertEquals(json("{'type':'ae2:charger','ingredient':{'tag':'forge:gems/certus'},'result':{'item':'ae2:fluix_crystal'}}"),
                recipes.charger("#forge:gems/certus", "ae2:fluix_crystal"));
        // The two-argument inscriber uses inscribe mode and fills only the middle slot.
        assertEquals(json("{'type':'ae2:inscriber','mode':'inscribe','ingredients':{'middle':{'item':'minecraft:iron_ingot'}},'result':{'item':'minecraft:stick'}}"),
                recipes.inscriber("minecraft:iron_ingot", "minecraft:stick"));
        // A map result holding id and count writes count 2 beside the item.
        assertEquals(json("{'type':'ae2:inscriber','mode':'press','ingredients':{'middle':{'item':'minecraft:iron_ingot'},'top':{'item':'minecraft:redstone'},"
                        + "'bottom':{'tag':'forge:gems'}},'result':{'count':2,'item':'ae2:fluix_crystal'}}"),
                recipes.inscriber("press", "minecraft:iron_ingot", "minecraft:redstone", "#forge:gems", Map.of("id", "ae2:fluix_crystal", "count", 2)));
        // inscriberPress fills middle and top only and writes no bottom key.
        assertEquals(json("{'type':'ae2:inscriber','mode':'press','ingredients':{'middle':{'item':'minecraft:iron_ingot'},'top':{'item':'minecraft:redstone'}},"
                        + "'result':{'item':'minecraft:stick'}}"),
                recipes.inscriberPress("minecraft:iron_ingot", "minecraft:redstone", "minecraft:stick"));
        // The #-prefixed fluid becomes a fluid circumstance tag, and the count of 2 is written.
        assertEquals(json("{'type':'ae2:transform','circumstance':{'type':'fluid','tag':'minecraft:water'},'ingredients':[{'item':'minecraft:redstone'}],"
                        + "'result':{'item':'ae2:fluix_crystal','count':2}}"),
                recipes.transformFluid("#minecraft:water", List.of("minecraft:redstone"), "ae2:fluix_crystal", 2));
        // A null ingredient list gives an empty array, and a count of 1 is left out of the result.
        assertEquals(json("{'type':'ae2:transform','circumstance':{'type':'explosion'},'ingredients':[],'result':{'item':'minecraft:stick'}}"),
                recipes.transformExplosion(null, "minecraft:stick", 1));
        // Ice is written as a block input and water as a fluid output.
        assertEquals(json("{'type':'ae2:entropy','mode':'heat','input':{'block':{'id':'minecraft:ice'}},'output':{'fluid':{'id':'minecraft:water'}}}"),
                recipes.entropyHeat("minecraft:ice", "minecraft:water"));
        // The fluid: prefix makes the input a fluid, and the drop list becomes output.drops.
        assertEquals(json("{'type':'ae2:entropy','mode':'cool','input':{'fluid':{'id':'minecraft:lava'}},'output':{'drops':[{'item':'minecraft:stick'}]}}"),
                recipes.entropyCool("fluid:minecraft:lava", List.of("minecraft:stick")));
        assertEquals(json("{'type':'ae2:matter_cannon','ammo':{'item':'minecraft:iron_ingot'},'weight':10.5}"),
                recipes.matterCannon("minecraft:iron_ingot", 10.5));

        AppliedKJSKeyWrappers.JSAEKey water = AppliedKJSKeyWrappers.fromString("fluid:minecraft:water");
        // Three calls are refused: a fluid key as a charger result, a fluid without # beside an
        // empty ingredient list, and an id no registry knows.
        assertThrows(IllegalArgumentException.class, () -> recipes.charger("minecraft:redstone", water));
        assertThrows(IllegalArgumentException.class, () -> recipes.transformFluid("minecraft:water", List.of(), "minecraft:stick", 1));
        assertThrows(IllegalArgumentException.class, () -> recipes.entropyHeat("minecraft:unknown", "minecraft:water"));
    }

    @Test
    void validationReportsMissingKeysAndUnknownIds() {
        assertEquals(List.of("Missing recipe type"), recipes.validate(json("{'result':{'item':'minecraft:stick'}}")));
        assertEquals(List.of("Missing key: result"), recipes.validate(json("{'type':'ae2:charger','ingredient':{'item':'minecraft:stick'}}")));
        // Both fluid and block under input are checked, and errors come back in the order fluid,
        // block, then item.
        assertEquals(List.of("Unknown fluid id: minecraft:oil", "Unknown block id: minecraft:nope", "Unknown item id: minecraft:nope"),
                recipes.validate(json("{'type':'ae2:entropy','mode':'heat','input':{'fluid':{'id':'minecraft:oil'},'block':{'id':'minecraft:nope'}},"
                        + "'output':{'drops':[{'item':'minecraft:nope'}]}}")));
        // A type with no validator gives one message naming it rather than an empty list.
        assertEquals(List.of("Unsupported AE2 recipe type for validator: ae2:spatial"), recipes.validate(json("{'type':'ae2:spatial'}")));
        assertTrue(recipes.isValid(recipes.charger("minecraft:redstone", "minecraft:stick")));
        // A matter cannon recipe without weight is not valid.
        assertFalse(recipes.isValid(json("{'type':'ae2:matter_cannon','ammo':{'item':'minecraft:stick'}}")));
        assertThrows(IllegalArgumentException.class, () -> recipes.validateOrThrow(json("{'type':'ae2:charger'}")));
        // stringify writes compact JSON without spaces.
        assertEquals("{\"type\":\"ae2:matter_cannon\",\"weight\":1.0}", recipes.stringify(json("{'type':'ae2:matter_cannon','weight':1.0}")));
    }

    @Test
    void eventOverloadsRegisterValidRecipesOnly() {
        // Starts with no existing recipes, so event.recipes holds only what the overloads add.
        RecipesEventJS event = new RecipesEventJS(Map.of());
        RecipeJS named = (RecipeJS) recipes.charger(event, "minecraft:redstone", "minecraft:stick", "mypack:charged_stick");
        assertEquals("mypack:charged_stick", named.getId().toString());
        assertEquals("ae2:charger", named.json.get("type").getAsString());
        // A recipe given no id gets one in the kubejs namespace.
        RecipeJS unnamed = (RecipeJS) recipes.entropyCool(event, "minecraft:water", "minecraft:ice");
        assertEquals("kubejs", unnamed.getId().m_135827_());
        assertEquals(List.of(named, unnamed), event.recipes);

        // An invalid recipe throws and is not added, so the count stays at 2.
        assertThrows(IllegalArgumentException.class, () -> recipes.add(event, json("{'type':'ae2:charger','ingredient':{'item':'minecraft:nope'}}"), "mypack:bad"));
        assertEquals(2, event.recipes.size());
    }

    @Test
    void removalHelpersRemoveTheMatchingRecipesOfTheType() {
        // Insertion order is kept so the id lists below compare in order.
        Map<String, JsonObject> existing = new LinkedHashMap<>();
        existing.put("ae2:fluix", recipes.inscriber("minecraft:redstone", "ae2:fluix_crystal"));
        existing.put("ae2:press", recipes.inscriberPress("minecraft:gold_ingot", "minecraft:iron_ingot", "minecraft:stick"));
        existing.put("ae2:silicon", recipes.inscriber("#forge:silicon", "minecraft:stick"));
        existing.put("ae2:charged", recipes.charger("ae2:certus_quartz_crystal", "minecraft:stick"));
        existing.put("ae2:cannon", recipes.matterCannon("minecraft:iron_ingot", 2));
        existing.put("minecraft:fluix", json("{'type':'minecraft:crafting_shapeless','result':{'item':'ae2:fluix_crystal'}}"));
        RecipesEventJS event = new RecipesEventJS(existing);

        // The bare type name matches ae2:inscriber. Only the inscriber with that output goes, and
        // the crafting recipe with the same output stays.
        recipes.removeByOutput(event, "inscriber", "ae2:fluix_crystal");
        assertEquals(List.of("ae2:press", "ae2:silicon", "ae2:charged", "ae2:cannon", "minecraft:fluix"), ids(event));
        recipes.removeByInputContains(event, "inscriber", "#forge:silicon");
        assertEquals(List.of("ae2:press", "ae2:charged", "ae2:cannon", "minecraft:fluix"), ids(event));
        // Input matching works by substring, since ae2:certus matches ae2:certus_quartz_crystal,
        // and a namespaced type works too.
        recipes.removeByInputContains(event, "ae2:charger", "ae2:certus");
        assertEquals(List.of("ae2:press", "ae2:cannon", "minecraft:fluix"), ids(event));
        // Matches against each recipe's compact JSON text, so the quoted mode pair removes the
        // press recipe.
        recipes.removeByPredicateJsonContains(event, "inscriber", "\"mode\":\"press\"");
        assertEquals(List.of("ae2:cannon", "minecraft:fluix"), ids(event));
        // Removes every recipe of the type whatever it holds, leaving only the non-AE2 one.
        recipes.removeByType(event, "matter_cannon");
        assertEquals(List.of("minecraft:fluix"), ids(event));
    }

    private static List<String> ids(RecipesEventJS event) {
        return event.recipes.stream().map(r -> r.getId().toString()).toList();
    }
}
