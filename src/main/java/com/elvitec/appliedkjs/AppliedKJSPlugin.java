/*
 * Hooks the mod into KubeJS: it registers the mod's script event group, exposes one shared API
 * instance and its sub-objects to scripts as global bindings, and registers recipe schemas. KubeJS
 * calls each overridden method during its own startup, so none of them runs on demand from the
 * mod.
 */
package com.elvitec.appliedkjs;

import dev.latvian.mods.kubejs.KubeJSPlugin;
import dev.latvian.mods.kubejs.recipe.schema.RegisterRecipeSchemasEvent;
import dev.latvian.mods.kubejs.script.BindingsEvent;

public class AppliedKJSPlugin extends KubeJSPlugin {
    @Override
    public void registerEvents() {
        // Registering the group is what makes the mod's events, such as the milestone event,
        // available for scripts to listen to.
        AppliedKJSEvents.GROUP.register();
    }

    @Override
    public void registerBindings(BindingsEvent event) {
        // Each API object is bound twice, once under an AE2 prefix and once under an AppliedKJS
        // prefix. Both names refer to the same instance, so state changed through one name is seen
        // through the other.
        event.add("AE2", AppliedKJSAPI.INSTANCE);
        event.add("AE2Compat", AppliedKJSAPI.INSTANCE.compat);
        event.add("AE2Utils", AppliedKJSAPI.INSTANCE.utils);
        event.add("AE2Recipes", AppliedKJSAPI.INSTANCE.recipes);
        event.add("AE2Network", AppliedKJSAPI.INSTANCE.network);
        event.add("AE2Keys", AppliedKJSAPI.INSTANCE.keys);
        event.add("AE2Crafting", AppliedKJSAPI.INSTANCE.crafting);
        event.add("AE2Devices", AppliedKJSAPI.INSTANCE.devices);
        event.add("AE2Debug", AppliedKJSAPI.INSTANCE.debug);
        event.add("AE2Progression", AppliedKJSAPI.INSTANCE.progression);
        event.add("AppliedKJS", AppliedKJSAPI.INSTANCE);
        event.add("AppliedKJSCompat", AppliedKJSAPI.INSTANCE.compat);
        event.add("AppliedKJSUtils", AppliedKJSAPI.INSTANCE.utils);
        event.add("AppliedKJSRecipes", AppliedKJSAPI.INSTANCE.recipes);
        event.add("AppliedKJSNetwork", AppliedKJSAPI.INSTANCE.network);
        event.add("AppliedKJSKeys", AppliedKJSAPI.INSTANCE.keys);
        event.add("AppliedKJSCrafting", AppliedKJSAPI.INSTANCE.crafting);
        event.add("AppliedKJSDevices", AppliedKJSAPI.INSTANCE.devices);
        event.add("AppliedKJSDebug", AppliedKJSAPI.INSTANCE.debug);
        event.add("AppliedKJSProgression", AppliedKJSAPI.INSTANCE.progression);
    }

    @Override
    public void registerRecipeSchemas(RegisterRecipeSchemasEvent event) {
        AppliedKJSRecipeSchemas.register(event);
    }
}
