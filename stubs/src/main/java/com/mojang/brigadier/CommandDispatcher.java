// Stand-in for Brigadier's CommandDispatcher (the host is served by no registry): the command tree
// and the parser that walks it. A line runs the command of the node where the whole line is used
// up, literals tried before arguments, nodes whose requirement the source fails skipped.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null, s -> true);

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> args = new HashMap<>();
        CommandSyntaxException[] error = new CommandSyntaxException[1];
        CommandNode<S> end = walk(root, new StringReader(input), source, args, error);
        if (end == null) {
            throw error[0] != null ? error[0] : new CommandSyntaxException("Unknown or incomplete command: " + input);
        }
        if (end.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        return end.getCommand().run(new CommandContext<>(source, args));
    }

    private CommandNode<S> walk(CommandNode<S> node, StringReader reader, S source, Map<String, Object> args,
                                CommandSyntaxException[] error) {
        if (!reader.canRead()) return node;
        if (node != root) {
            if (reader.peek() != ' ') return null;
            reader.skip();
        }
        int start = reader.getCursor();
        List<CommandNode<S>> ordered = new ArrayList<>();
        for (CommandNode<S> c : node.getChildren()) if (c.getType() == null) ordered.add(c);
        for (CommandNode<S> c : node.getChildren()) if (c.getType() != null) ordered.add(c);
        // Brigadier tries only the matching literal once one matches the next word; this stub
        // falls back to the argument siblings when that literal's subtree fails.
        for (CommandNode<S> child : ordered) {
            if (!child.canUse(source)) continue;
            reader.setCursor(start);
            Map<String, Object> tried = new HashMap<>(args);
            if (child.getType() == null) {
                if (!reader.readUnquotedString().equals(child.getName())) continue;
            } else {
                try {
                    tried.put(child.getName(), child.getType().parse(reader));
                } catch (CommandSyntaxException e) {
                    error[0] = e;
                    continue;
                }
            }
            CommandNode<S> end = walk(child, reader, source, tried, error);
            if (end != null) {
                args.putAll(tried);
                return end;
            }
        }
        return null;
    }
}
