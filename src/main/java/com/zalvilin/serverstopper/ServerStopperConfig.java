/*
 * Declares the server-side settings this mod reads: the stop schedule, the warning thresholds and
 * the message texts, built once into a ModConfigSpec in a static initializer. The ConfigValue
 * handles are public statics; the mod class registers SPEC and reads each handle with get() where
 * it is used. All five settings sit in one "Server Stop Settings" section.
 */
package com.zalvilin.serverstopper;

import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

public class ServerStopperConfig {
    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.ConfigValue<List<? extends String>> STOP_TIMES;
    public static final ModConfigSpec.ConfigValue<List<? extends Integer>> WARNING_SECONDS;
    public static final ModConfigSpec.ConfigValue<String> MESSAGE_PREFIX;
    public static final ModConfigSpec.ConfigValue<String> WARNING_MESSAGE;
    public static final ModConfigSpec.ConfigValue<String> FINAL_MESSAGE;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();

        // push and pop bracket the section, so every define between them lands inside it.
        builder.push("Server Stop Settings");

        STOP_TIMES = builder
                .comment("Times when the server should stop. Use 24-hour time: HH:mm. Example: 23:55")
                .defineListAllowEmpty(
                        "stopTimes",
                        List.of("06:00", "12:00", "18:00", "23:55"),
                        value -> value instanceof String
                );

        WARNING_SECONDS = builder
                .comment("Warning times before shutdown, in seconds. 3600 = 1 hour, 300 = 5 minutes.")
                .defineListAllowEmpty(
                        "warningSeconds",
                        List.of(3600, 1800, 900, 600, 300, 60, 30, 10),
                        value -> value instanceof Integer
                );

        MESSAGE_PREFIX = builder
                .comment("Message prefix shown before warning and shutdown messages. Leave blank for no prefix.")
                .define("messagePrefix", "[Server Stop]");

        WARNING_MESSAGE = builder
                .comment("Warning message. Placeholders: {time}, {unit}, {seconds}")
                .define("warningMessage", "Server restart in {time} {unit}! Please get to safety.");

        FINAL_MESSAGE = builder
                .comment("Final message sent right before the server stops.")
                .define("finalMessage", "Server restarting NOW! Rejoin in a moment.");

        builder.pop();

        // Runs after pop, so the section is closed before the spec is built.
        SPEC = builder.build();
    }
}
