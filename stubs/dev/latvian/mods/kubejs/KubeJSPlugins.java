// Stand-in for KubeJS 2001.6 (Minecraft 1.20.1): the plugin loader: creates each class named in every kubejs.plugins.txt on the classpath and keeps what they register.
package dev.latvian.mods.kubejs;

import dev.latvian.mods.kubejs.event.EventGroup;
import dev.latvian.mods.kubejs.recipe.schema.RecipeNamespace;
import dev.latvian.mods.kubejs.recipe.schema.RegisterRecipeSchemasEvent;
import dev.latvian.mods.kubejs.script.BindingsEvent;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class KubeJSPlugins {
    public static final List<KubeJSPlugin> PLUGINS = new ArrayList<>();
    public static final Map<String, Object> BINDINGS = new LinkedHashMap<>();
    public static final Map<String, RecipeNamespace> SCHEMAS = new LinkedHashMap<>();

    public static void load() throws Exception {
        for (URL url : Collections.list(KubeJSPlugins.class.getClassLoader().getResources("kubejs.plugins.txt"))) {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream(), StandardCharsets.UTF_8))) {
                for (String line : in.lines().map(String::trim).filter(l -> !l.isEmpty() && !l.startsWith("#")).toList()) {
                    PLUGINS.add((KubeJSPlugin) Class.forName(line).getDeclaredConstructor().newInstance());
                }
            }
        }
        for (KubeJSPlugin plugin : PLUGINS) {
            plugin.registerEvents();
            // Every plugin writes into one shared bindings map, filled once; KubeJS calls
            // registerBindings again for each script load.
            plugin.registerBindings(new BindingsEvent(BINDINGS));
            plugin.registerRecipeSchemas(new RegisterRecipeSchemasEvent(SCHEMAS));
        }
    }

    public static void reset() {
        PLUGINS.clear();
        BINDINGS.clear();
        SCHEMAS.clear();
        EventGroup.reset();
    }
}
