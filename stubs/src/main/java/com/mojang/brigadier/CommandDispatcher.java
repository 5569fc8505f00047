// Stand-in for Brigadier's CommandDispatcher: registers (merging same-named literals), executes and suggests.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        // Returns the node that sits in the tree after merging, while Brigadier returns the
        // freshly built node.
        return root.children.get(node.name);
    }

    public CommandNode<S> getRoot() { return root; }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = parse(root, input, 0, arguments);
        if (node.command == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        return node.command.run(new CommandContext<>(source, arguments));
    }

    /** Walks the children of {@code node} from {@code start}; returns the node the whole input ends on. */
    private CommandNode<S> parse(CommandNode<S> node, String input, int start, Map<String, Object> arguments)
            throws CommandSyntaxException {
        if (start >= input.length()) return node;
        CommandSyntaxException failure = null;
        // Children are tried in map order, and the first whose subtree uses up all the input wins;
        // Brigadier tries only the matching literal when one matches.
        for (CommandNode<S> child : node.children.values()) {
            int end;
            if (child.type == null) {
                end = wordEnd(input, start);
                if (!input.substring(start, end).equals(child.name)) continue;
            } else {
                StringReader reader = new StringReader(input, start);
                try {
                    arguments.put(child.name, child.type.parse(reader));
                } catch (CommandSyntaxException e) {
                    failure = e;
                    continue;
                }
                end = reader.getCursor();
            }
            if (end < input.length() && input.charAt(end) != ' ') continue;
            try {
                return parse(child, input, Math.min(input.length(), end + 1), arguments);
            } catch (CommandSyntaxException e) {
                failure = e;
            }
        }
        throw failure != null ? failure : new CommandSyntaxException("Incorrect argument for command: " + input.substring(start));
    }

    /** Completions for the last, partly typed word or argument of {@code input}. */
    public List<String> suggest(String input, S source) throws CommandSyntaxException {
        List<String> out = new ArrayList<>();
        suggest(root, input, 0, source, out);
        return out;
    }

    private void suggest(CommandNode<S> node, String input, int start, S source, List<String> out) throws CommandSyntaxException {
        String rest = input.substring(start);
        for (CommandNode<S> child : node.children.values()) {
            if (child.type == null) {
                int end = wordEnd(input, start);
                if (end < input.length() && input.substring(start, end).equals(child.name)) suggest(child, input, end + 1, source, out);
                else if (end == input.length() && child.name.startsWith(rest)) out.add(child.name);
            } else if (child.suggestions != null) {
                // Suggestions are awaited at once with join, and the context holds no parsed
                // arguments, unlike Brigadier.
                out.addAll(child.suggestions.getSuggestions(new CommandContext<>(source, Map.of()),
                        new SuggestionsBuilder(rest)).join().list());
            }
        }
    }

    private static int wordEnd(String input, int start) {
        int end = input.indexOf(' ', start);
        return end < 0 ? input.length() : end;
    }
}
