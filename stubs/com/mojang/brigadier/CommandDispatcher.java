// Stand-in for Mojang's brigadier: registers literal trees and runs space-separated command lines.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.LinkedHashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    public final Map<String, LiteralArgumentBuilder<S>> roots = new LinkedHashMap<>();

    public void register(LiteralArgumentBuilder<S> root) {
        roots.put(root.literal, root);
    }

    public int execute(String line, S source) throws CommandSyntaxException {
        Map<String, LiteralArgumentBuilder<S>> level = roots;
        LiteralArgumentBuilder<S> node = null;
        // Only literal words are matched, split on whitespace; real brigadier also parses argument
        // nodes.
        for (String word : line.trim().split("\\s+")) {
            node = level.get(word);
            if (node == null || !node.requirement.test(source)) {
                throw new CommandSyntaxException("Unknown or forbidden command: " + line);
            }
            level = node.children;
        }
        if (node == null || node.command == null) {
            throw new CommandSyntaxException("Incomplete command: " + line);
        }
        return node.command.run(new CommandContext<>(source));
    }
}
