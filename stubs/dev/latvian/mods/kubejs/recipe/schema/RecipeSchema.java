// Stand-in for KubeJS 2001.6 (Minecraft 1.20.1): how a recipe type's JSON is read.
package dev.latvian.mods.kubejs.recipe.schema;

public class RecipeSchema {
}
