// Stand-in for KubeJS 2001.6 (Minecraft 1.20.1): the recipe types of one namespace.
package dev.latvian.mods.kubejs.recipe.schema;

import java.util.LinkedHashMap;
import java.util.Map;

public class RecipeNamespace {
    public final String name;
    public final Map<String, RecipeSchema> types = new LinkedHashMap<>();

    public RecipeNamespace(String name) {
        this.name = name;
    }

    public void register(String type, RecipeSchema schema) {
        types.put(type, schema);
    }
}
