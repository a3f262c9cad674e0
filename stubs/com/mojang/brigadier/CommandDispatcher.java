package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

/**
 * Stand-in for Brigadier's CommandDispatcher: holds the registered literal tree and runs typed
 * lines through it.
 */
public class CommandDispatcher<S> {
    private final LiteralArgumentBuilder<S> root = new LiteralArgumentBuilder<>("");

    public void register(LiteralArgumentBuilder<S> command) {
        root.then(command);
    }

    public int execute(String line, S source) {
        return root.run(line.trim().split("\\s+"), 0, source);
    }
}
