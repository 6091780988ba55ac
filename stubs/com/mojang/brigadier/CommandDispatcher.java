// Replacement for brigadier's CommandDispatcher: only what this mod calls.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Parses and runs commands more simply than brigadier's dispatcher: it walks the tree depth-first
 * and runs the first branch that reaches a command, where brigadier compares every candidate parse
 * before choosing one; it has no redirects, forks or merged results; and when nothing matches it
 * throws the remembered error whose cursor got furthest.
 */
public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public RootCommandNode<S> getRoot() {
        return root;
    }

    /** Adds the literal tree; a root literal of the same name is merged with the existing one. */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> built = command.build();
        root.addChild(built);
        return built;
    }

    /** Parses the input against the tree (as far as the source may use it) and runs the command found. */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new LinkedHashMap<>();
        CommandSyntaxException[] error = new CommandSyntaxException[1];
        Command<S> command = parseChildren(root, reader, source, arguments, error);
        if (command == null) {
            if (error[0] != null) {
                throw error[0];
            }
            throw fail("Unknown or incomplete command", reader, 0);
        }
        return command.run(new CommandContext<>(source, input, arguments));
    }

    private Command<S> parseChildren(CommandNode<S> node, StringReader reader, S source,
            Map<String, Object> arguments, CommandSyntaxException[] error) {
        int start = reader.getCursor();
        for (CommandNode<S> child : relevantChildren(node, reader)) {
            if (!child.canUse(source)) {
                continue;
            }
            reader.setCursor(start);
            Map<String, Object> childArguments = new LinkedHashMap<>(arguments);
            try {
                Object value = child.parse(reader);
                if (reader.canRead() && reader.peek() != ' ') {
                    throw fail("Expected whitespace to end one argument, but found trailing data", reader,
                            reader.getCursor());
                }
                if (!(child instanceof LiteralCommandNode)) {
                    childArguments.put(child.getName(), value);
                }
            } catch (CommandSyntaxException e) {
                remember(error, e);
                continue;
            }
            Command<S> found;
            if (!reader.canRead()) {
                found = child.getCommand();
                if (found == null) {
                    remember(error, fail("Unknown or incomplete command", reader, reader.getCursor()));
                }
            } else {
                reader.skip();
                found = parseChildren(child, reader, source, childArguments, error);
            }
            if (found != null) {
                arguments.clear();
                arguments.putAll(childArguments);
                return found;
            }
        }
        if (node != root && node.getChildren().isEmpty() && reader.canRead()) {
            remember(error, fail("Incorrect argument for command", reader, start));
        } else if (reader.canRead()) {
            remember(error, fail("Unknown or incomplete command", reader, start));
        }
        reader.setCursor(start);
        return null;
    }

    /** A literal matching the next word is the only candidate; otherwise the argument children are. */
    private List<CommandNode<S>> relevantChildren(CommandNode<S> node, StringReader reader) {
        String remaining = reader.getRemaining();
        int space = remaining.indexOf(' ');
        String word = space < 0 ? remaining : remaining.substring(0, space);
        List<CommandNode<S>> result = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) {
            if (child instanceof LiteralCommandNode && child.getName().equals(word)) {
                return List.of(child);
            }
        }
        for (CommandNode<S> child : node.getChildren()) {
            if (!(child instanceof LiteralCommandNode)) {
                result.add(child);
            }
        }
        return result;
    }

    private static void remember(CommandSyntaxException[] error, CommandSyntaxException e) {
        if (error[0] == null || e.getCursor() > error[0].getCursor()) {
            error[0] = e;
        }
    }

    private static CommandSyntaxException fail(String message, StringReader reader, int cursor) {
        StringReader at = new StringReader(reader);
        at.setCursor(cursor);
        return new SimpleCommandExceptionType(new LiteralMessage(message)).createWithContext(at);
    }
}
