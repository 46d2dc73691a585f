// Stand-in for KubeJS 2001.6 (Minecraft 1.20.1): the base of a plugin that KubeJS loads from kubejs.plugins.txt.
package dev.latvian.mods.kubejs;

import dev.latvian.mods.kubejs.recipe.schema.RegisterRecipeSchemasEvent;
import dev.latvian.mods.kubejs.script.BindingsEvent;

public class KubeJSPlugin {
    public void registerEvents() {
    }

    public void registerBindings(BindingsEvent event) {
    }

    public void registerRecipeSchemas(RegisterRecipeSchemasEvent event) {
    }
}
