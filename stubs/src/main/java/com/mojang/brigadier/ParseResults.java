// Stand-in for brigadier's com.mojang.brigadier.ParseResults: how far a command line matched the tree.
package com.mojang.brigadier;

import java.util.Map;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

/**
 * Carries the source, arguments and last node itself, while brigadier's ParseResults holds them in
 * a CommandContextBuilder got through getContext().
 */
public class ParseResults<S> {
    private final S source;
    private final StringReader reader;
    private final Map<String, Object> arguments;
    private final CommandNode<S> node;
    private final Map<CommandNode<S>, CommandSyntaxException> exceptions;

    public ParseResults(S source, StringReader reader, Map<String, Object> arguments, CommandNode<S> node,
            Map<CommandNode<S>, CommandSyntaxException> exceptions) {
        this.source = source;
        this.reader = reader;
        this.arguments = arguments;
        this.node = node;
        this.exceptions = exceptions;
    }

    public S getSource() {
        return source;
    }

    public StringReader getReader() {
        return reader;
    }

    public Map<String, Object> getArguments() {
        return arguments;
    }

    /** The last node matched; the root when nothing matched. */
    public CommandNode<S> getNode() {
        return node;
    }

    public Map<CommandNode<S>, CommandSyntaxException> getExceptions() {
        return exceptions;
    }
}
