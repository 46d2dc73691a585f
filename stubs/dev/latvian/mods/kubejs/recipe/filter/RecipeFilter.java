// Stand-in for KubeJS 2001.6 (Minecraft 1.20.1): which recipes a script means.
package dev.latvian.mods.kubejs.recipe.filter;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import dev.latvian.mods.kubejs.recipe.RecipeJS;
import dev.latvian.mods.rhino.Context;

import java.util.Map;

@FunctionalInterface
public interface RecipeFilter {
    boolean test(RecipeJS recipe);

    /** A map filter: its type must be the recipe's type and its output the recipe's result item, for each key given. */
    static RecipeFilter of(Context cx, Object o) {
        if (o instanceof RecipeFilter filter) return filter;
        if (!(o instanceof Map<?, ?> map)) throw new IllegalArgumentException("Not a recipe filter: " + o);
        Object type = map.get("type");
        Object output = map.get("output");
        return r -> (type == null || type.toString().equals(text(r.json.get("type"))))
                && (output == null || output.toString().equals(resultItem(r.json.get("result"))));
    }

    private static String resultItem(JsonElement result) {
        if (!(result instanceof JsonObject o)) return text(result);
        return text(o.has("item") ? o.get("item") : o.get("id"));
    }

    private static String text(JsonElement e) {
        return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
    }
}
