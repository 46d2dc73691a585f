/*
 * Registers the five ae2 recipe types produced by AppliedKJSRecipeBuilders under the ae2
 * namespace, each mapped to KubeJS's generic JSON recipe schema; register is driven by the
 * schema-registration event.
 */
package com.elvitec.appliedkjs;

import dev.latvian.mods.kubejs.recipe.schema.JsonRecipeSchema;
import dev.latvian.mods.kubejs.recipe.schema.RecipeNamespace;
import dev.latvian.mods.kubejs.recipe.schema.RegisterRecipeSchemasEvent;

public class AppliedKJSRecipeSchemas {
	public static void register(RegisterRecipeSchemasEvent event) {
		RecipeNamespace ns = event.namespace("ae2");
		ns.register("charger", JsonRecipeSchema.SCHEMA);
		ns.register("inscriber", JsonRecipeSchema.SCHEMA);
		ns.register("transform", JsonRecipeSchema.SCHEMA);
		ns.register("entropy", JsonRecipeSchema.SCHEMA);
		ns.register("matter_cannon", JsonRecipeSchema.SCHEMA);
	}
}
