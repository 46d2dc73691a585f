// Stand-in for KubeJS 2001.6 (Minecraft 1.20.1): the schema that takes a recipe's JSON as it is.
package dev.latvian.mods.kubejs.recipe.schema;

public class JsonRecipeSchema {
    public static final RecipeSchema SCHEMA = new RecipeSchema();
}
