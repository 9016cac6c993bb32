// Stand-in for Brigadier's CommandDispatcher (com.mojang.brigadier.CommandDispatcher): holds the command tree and runs space-separated literal commands.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.ArrayList;
import java.util.List;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> built = command.build();
        root.addChild(built);
        return built;
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        CommandNode<S> node = root;
        String done = "";
        // Each word must name a literal child; Brigadier also parses argument nodes and follows
        // redirects and forks, and this loop does neither.
        for (String word : input.split(" ", -1)) {
            CommandNode<S> child = node.getChild(word);
            if (child == null || !child.canUse(source)) {
                throw new CommandSyntaxException(node == root ? "no command called " + word : "/" + done + " has nothing called " + word);
            }
            node = child;
            done = done.isEmpty() ? word : done + " " + word;
        }
        Command<S> command = node.getCommand();
        if (command == null) {
            throw new CommandSyntaxException("/" + input + " needs more words");
        }
        return command.run(new CommandContext<>(source));
    }

    public List<String> getChildNames(CommandNode<S> node, S source) {
        List<String> names = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) {
            if (source == null || child.canUse(source)) {
                names.add(child.getName());
            }
        }
        return names;
    }
}
