package net.neoforged.fml.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Stand-in for FML's ModConfig: a registered spec and the file it loads from.
 */
public record ModConfig(Type type, ModConfigSpec spec, String fileName) {
    public enum Type {
        SERVER
    }
}
