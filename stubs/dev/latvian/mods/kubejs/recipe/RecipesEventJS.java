// Stand-in for KubeJS 2001.6 (Minecraft 1.20.1): the server's recipes event over the existing recipes; scripts add and remove.
package dev.latvian.mods.kubejs.recipe;

import com.google.gson.JsonObject;

import dev.latvian.mods.kubejs.recipe.filter.RecipeFilter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.resources.ResourceLocation;

public class RecipesEventJS {
    public final List<RecipeJS> recipes = new ArrayList<>();
    private int added;

    public RecipesEventJS(Map<String, JsonObject> existing) {
        existing.forEach((id, json) -> recipes.add(new RecipeJS(this, new ResourceLocation(id), json)));
    }

    /** Adds a recipe under an id of the event's own until the script names one. */
    public RecipeJS custom(JsonObject json) {
        RecipeJS recipe = new RecipeJS(this, new ResourceLocation("kubejs", "custom_" + ++added), json);
        recipes.add(recipe);
        return recipe;
    }

    public void remove(RecipeFilter filter) {
        forEachRecipe(filter, RecipeJS::remove);
    }

    public void forEachRecipe(RecipeFilter filter, Consumer<RecipeJS> action) {
        for (RecipeJS recipe : List.copyOf(recipes)) {
            if (filter.test(recipe)) action.accept(recipe);
        }
    }
}
