/*
 * Walks the words down literal children, taking the first match whose requirement passes; a dead
 * end throws IllegalArgumentException, where Brigadier throws a checked CommandSyntaxException.
 */
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.CommandContext;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * Stand-in for Brigadier's literal builder; each builder is also its node in the dispatcher's tree.
 */
public class LiteralArgumentBuilder<S> {
    private final String literal;
    private final List<LiteralArgumentBuilder<S>> children = new ArrayList<>();
    private Predicate<S> requirement = source -> true;
    private Command<S> command;

    public LiteralArgumentBuilder(String literal) {
        this.literal = literal;
    }

    public LiteralArgumentBuilder<S> requires(Predicate<S> requirement) {
        this.requirement = requirement;
        return this;
    }

    public LiteralArgumentBuilder<S> then(LiteralArgumentBuilder<S> child) {
        children.add(child);
        return this;
    }

    public LiteralArgumentBuilder<S> executes(Command<S> command) {
        this.command = command;
        return this;
    }

    public int run(String[] words, int index, S source) {
        if (index == words.length) {
            if (command != null) {
                return command.run(new CommandContext<>(source));
            }
        } else {
            for (LiteralArgumentBuilder<S> child : children) {
                if (child.literal.equals(words[index]) && child.requirement.test(source)) {
                    return child.run(words, index + 1, source);
                }
            }
        }
        throw new IllegalArgumentException("Unknown or incomplete command");
    }
}
