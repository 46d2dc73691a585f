// Stand-in for KubeJS 2001.6 (Minecraft 1.20.1): where plugins register recipe schemas by namespace.
package dev.latvian.mods.kubejs.recipe.schema;

import java.util.Map;

public class RegisterRecipeSchemasEvent {
    private final Map<String, RecipeNamespace> namespaces;

    public RegisterRecipeSchemasEvent(Map<String, RecipeNamespace> namespaces) {
        this.namespaces = namespaces;
    }

    public RecipeNamespace namespace(String name) {
        return namespaces.computeIfAbsent(name, RecipeNamespace::new);
    }
}
