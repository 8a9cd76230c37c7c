// Stand-in for Brigadier's CommandDispatcher (not the real Brigadier): a command tree and a plain parser.
package com.mojang.brigadier;

import java.util.HashMap;
import java.util.Map;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;

public class CommandDispatcher<S> {
    /**
     * A nameless literal node stands in for Brigadier's RootCommandNode.
     */
    private final LiteralCommandNode<S> root = new LiteralCommandNode<>("", null);

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public CommandNode<S> getRoot() {
        return root;
    }

    /**
     * Parses space-separated words against the tree (a literal child by name first, else the argument child) and
     * runs the command of the node reached; returns the command's result.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = root;
        for (String word : input.split(" ", -1)) {
            CommandNode<S> next = node.getChild(word);
            if (!(next instanceof LiteralCommandNode)) {
                // Only the first argument child is tried and requirements are never checked;
                // Brigadier tries each branch and keeps the best parse.
                next = node.getChildren().stream().filter(ArgumentCommandNode.class::isInstance).findFirst()
                        .orElseThrow(() -> new CommandSyntaxException("Unexpected word in command: " + word));
                arguments.put(next.getName(), ((ArgumentCommandNode<S, ?>) next).getType().parse(word));
            }
            node = next;
        }
        if (node.getCommand() == null) {
            throw new CommandSyntaxException("No command to run for " + input);
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }
}
