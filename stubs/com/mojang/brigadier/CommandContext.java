package com.mojang.brigadier;

/**
 * Stand-in for Brigadier's CommandContext: hands the source to a command.
 */
public record CommandContext<S>(S getSource) {
}
