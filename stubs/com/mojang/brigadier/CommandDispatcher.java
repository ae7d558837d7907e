// Stand-in for Brigadier's CommandDispatcher: runs a command line through the registered tree, or completes it.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

/**
 * Unlike Brigadier, whose dispatcher builds command nodes and throws the checked
 * CommandSyntaxException, this stub keeps the builders themselves and throws
 * IllegalArgumentException with only the text 'Unknown or incomplete command'.
 */
public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    public void register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
    }

    /** Runs the command at the deepest node that the whole line reaches; fails when the line runs nothing. */
    public int execute(String input, S source) {
        Map<String, Object> arguments = new HashMap<>();
        Command<S> command = find(roots, input, source, arguments);
        if (command == null) throw new IllegalArgumentException("Unknown or incomplete command");
        return command.run(new CommandContext<>(source, arguments));
    }

    private Command<S> find(List<ArgumentBuilder<S, ?>> nodes, String rest, S source, Map<String, Object> arguments) {
        for (ArgumentBuilder<S, ?> node : nodes) {
            int length = node.getRequirement().test(source) ? node.read(rest) : 0;
            if (length == 0) continue;
            if (node instanceof RequiredArgumentBuilder<?, ?> argument) arguments.put(argument.getName(), rest.substring(0, length));
            String after = rest.substring(length);
            Command<S> found = after.isEmpty() ? node.getCommand()
                    : after.startsWith(" ") ? find(node.getArguments(), after.substring(1), source, arguments) : null;
            if (found != null) return found;
        }
        return null;
    }

    /** The suggestions for the last (possibly empty) word of a partial line. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) {
        return suggest(roots, input, source, new HashMap<>());
    }

    private CompletableFuture<Suggestions> suggest(List<ArgumentBuilder<S, ?>> nodes, String rest, S source, Map<String, Object> arguments) {
        List<ArgumentBuilder<S, ?>> usable = nodes.stream().filter(node -> node.getRequirement().test(source)).toList();
        for (ArgumentBuilder<S, ?> node : usable) {
            int length = node.read(rest);
            if (length == 0 || length == rest.length()) continue;
            if (node instanceof RequiredArgumentBuilder<?, ?> argument) arguments.put(argument.getName(), rest.substring(0, length));
            return suggest(node.getArguments(), rest.substring(length + 1), source, arguments);
        }
        SuggestionsBuilder builder = new SuggestionsBuilder();
        for (ArgumentBuilder<S, ?> node : usable) {
            if (node instanceof LiteralArgumentBuilder<?> literal && literal.getLiteral().startsWith(rest)) builder.suggest(literal.getLiteral());
            @SuppressWarnings("unchecked")
            SuggestionProvider<S> provider = node instanceof RequiredArgumentBuilder<?, ?> argument ? (SuggestionProvider<S>) argument.getSuggestionsProvider() : null;
            if (provider != null) provider.getSuggestions(new CommandContext<>(source, arguments), builder);
        }
        return builder.buildFuture();
    }
}
