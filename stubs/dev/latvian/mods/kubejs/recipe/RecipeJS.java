// Stand-in for KubeJS 2001.6 (Minecraft 1.20.1): one recipe of a recipes event.
package dev.latvian.mods.kubejs.recipe;

import com.google.gson.JsonObject;

import net.minecraft.resources.ResourceLocation;

public class RecipeJS {
    public JsonObject json;
    private final RecipesEventJS event;
    private ResourceLocation id;

    RecipeJS(RecipesEventJS event, ResourceLocation id, JsonObject json) {
        this.event = event;
        this.id = id;
        this.json = json;
    }

    public RecipeJS id(ResourceLocation id) {
        this.id = id;
        return this;
    }

    public ResourceLocation getId() {
        return id;
    }

    public void remove() {
        event.recipes.remove(this);
    }
}
