/*
 * Stops a Minecraft server at configured wall-clock times, warns players beforehand, and offers
 * operator commands to test broadcasts and inspect the schedule. The constructor registers the
 * server config and hooks a tick listener and a command listener onto the game event bus. About
 * once per second, the tick handler parses each configured HH:mm time and computes the seconds
 * until it, wrapping to tomorrow when the time has already passed. It hands that count to
 * sendWarnings and halts the server when the current minute matches. Warnings already handled and
 * the last stop are remembered in static state keyed by date and time, so a threshold or stop does
 * not repeat within its day.
 */
package com.zalvilin.serverstopper;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.logging.LogUtils;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.neoforged.fml.ModLoadingContext;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.slf4j.Logger;

@Mod(ServerStopper.MOD_ID)
public class ServerStopper {
    public static final String MOD_ID = "serverstopper";

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Zero-padded 24-hour pattern; LocalTime.parse with it rejects entries like 6:00 or 24:00,
     * which the tick loop then logs and skips.
     */
    private static final DateTimeFormatter TIME_FORMAT = DateTimeFormatter.ofPattern("HH:mm");

    /**
     * Holds keys of the form date-stopTime-thresholdSeconds for every warning already handled,
     * whether it was broadcast or skipped as superseded.
     */
    private static final Set<String> SENT_WARNINGS = new HashSet<>();
    /**
     * Date-minute key of the last stop that fired; the empty start value matches no real key.
     */
    private static String lastStopKey = "";

    /**
     * Counts server ticks between checks and is reset to 0 each time a check runs.
     */
    private static int ticks = 0;
    /**
     * Set on the first check, so the startup log line and the lastStopKey seeding happen only
     * once.
     */
    private static boolean loggedFirstTick = false;

    public ServerStopper() {
        // Registers the spec as a SERVER config; the handlers read values through get() at each
        // use rather than caching them.
        ModLoadingContext.get().getActiveContainer().registerConfig(
                ModConfig.Type.SERVER,
                ServerStopperConfig.SPEC
        );

        // Both listeners go on the game event bus because server ticks and command registration
        // are game events.
        NeoForge.EVENT_BUS.addListener(ServerStopper::onServerTick);
        NeoForge.EVENT_BUS.addListener(ServerStopper::onRegisterCommands);

        LOGGER.info("ServerStopper loaded. Server tick checker and commands registered.");
    }

    private static void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        // One root command gated at permission level 2; each subcommand returns 1 to report a
        // single success.
        dispatcher.register(
                Commands.literal("serverstopper")
                        .requires(source -> source.hasPermission(2))

                        .then(Commands.literal("test")
                                .executes(context -> {
                                    MinecraftServer server = context.getSource().getServer();
                                    // Goes through broadcast, so the configured prefix and chat
                                    // delivery are exercised the same way real warnings are.
                                    broadcast(server, "Test message: ServerStopper is loaded and can broadcast messages.", ChatFormatting.GREEN);

                                    context.getSource().sendSuccess(
                                            () -> Component.literal("ServerStopper test message sent."),
                                            false
                                    );

                                    return 1;
                                })
                        )

                        .then(Commands.literal("now")
                                .executes(context -> {
                                    // Reads the same JVM default-zone clock the tick checker
                                    // compares against, so this shows the time that stop entries
                                    // are matched to.
                                    LocalTime now = LocalTime.now().withNano(0);

                                    context.getSource().sendSuccess(
                                            () -> Component.literal("ServerStopper sees server time as " + now.format(TIME_FORMAT)),
                                            false
                                    );

                                    return 1;
                                })
                        )

                        .then(Commands.literal("next")
                                .executes(context -> {
                                    LocalTime now = LocalTime.now().withNano(0);
                                    String next = findNextStopText(now);

                                    context.getSource().sendSuccess(
                                            () -> Component.literal(next),
                                            false
                                    );

                                    return 1;
                                })
                        )
        );
    }

    /**
     * Called after every server tick; all scheduling state lives in static fields shared across
     * calls.
     */
    private static void onServerTick(ServerTickEvent.Post event) {
        // Only check about once per second
        ticks++;
        if (ticks < 20) return;
        ticks = 0;

        MinecraftServer server = event.getServer();

        // Server local clock; the date goes into every key so that state from different days never
        // collides.
        LocalDate today = LocalDate.now();
        LocalTime now = LocalTime.now().withNano(0);
        String currentMinute = now.format(TIME_FORMAT);

        if (!loggedFirstTick) {
            loggedFirstTick = true;
            // A stop minute still running at the first check has already stopped the server.
            lastStopKey = today + "-" + currentMinute;
            LOGGER.info("ServerStopper tick checker is running. Current server time: {}. Stop times: {}",
                    currentMinute,
                    ServerStopperConfig.STOP_TIMES.get()
            );
        }

        // Re-read on each check, so config edits apply at the next check; an empty list means no
        // warnings and no stops.
        for (String stopTimeText : ServerStopperConfig.STOP_TIMES.get()) {
            LocalTime stopTime;

            try {
                stopTime = LocalTime.parse(stopTimeText, TIME_FORMAT);
            } catch (DateTimeParseException ignored) {
                LOGGER.warn("Invalid ServerStopper stop time ignored: {}. Use HH:mm like 23:55", stopTimeText);
                continue;
            }

            // Keys use the raw configured text, which parsing has just shown to be HH:mm, so it
            // lines up with currentMinute.
            String stopKey = today + "-" + stopTimeText;

            // LocalTime differences do not wrap past midnight. A stop that has already passed
            // today counts toward tomorrow for warnings, keyed with tomorrow's date.
            long secondsUntilStop = Duration.between(now, stopTime).getSeconds();

            if (secondsUntilStop >= 0) {
                sendWarnings(server, stopKey, secondsUntilStop);
            } else {
                // At 23:30 with a 00:10 stop, the difference is -83400 s; adding 86400 gives 3000
                // s, keyed under tomorrow's date, which is the same key that day's own checks will
                // build after midnight.
                sendWarnings(server, today.plusDays(1) + "-" + stopTimeText, secondsUntilStop + 86400);
            }

            // String equality fires the stop anywhere inside the matching minute; lastStopKey
            // keeps a second check in that minute from repeating it.
            if (currentMinute.equals(stopTimeText) && !lastStopKey.equals(stopKey)) {
                lastStopKey = stopKey;

                LOGGER.info("ServerStopper stopping server now. Matched stop time: {}", stopTimeText);

                broadcast(server, ServerStopperConfig.FINAL_MESSAGE.get(), ChatFormatting.RED);
                // Returning here skips the remaining stop times and the midnight cleanup for this
                // check.
                server.halt(false);
                return;
            }
        }

        // Clear the per-day state shortly after midnight
        if (now.getHour() == 0 && now.getMinute() == 0 && now.getSecond() <= 5) {
            // Keys already carry the date, so old keys never block today's warnings. Dropping them
            // only keeps the set from growing; the 0–5 second window allows for checks about one
            // second apart.
            SENT_WARNINGS.removeIf(key -> key.compareTo(today.toString()) < 0);
            lastStopKey = "";
        }
    }

    /**
     * The tick handler passes values in 0..86399; a value of 0 sends nothing, because the stop
     * itself broadcasts the final message.
     */
    private static void sendWarnings(MinecraftServer server, String stopKey, long secondsUntilStop) {
        // Smallest threshold not below the time left: with 45 s left, the default list gives 60.
        // It is 0 when every threshold is below the remaining time, and then the loop fires
        // nothing anyway.
        int nearest = ServerStopperConfig.WARNING_SECONDS.get().stream().mapToInt(Integer::intValue)
                .filter(seconds -> seconds >= secondsUntilStop).min().orElse(0);
        for (int warningSeconds : ServerStopperConfig.WARNING_SECONDS.get()) {
            String warningKey = stopKey + "-" + warningSeconds;

            // Every threshold at or above the remaining time fires once; only the nearest is
            // broadcast. For example, with 300 seconds left and none sent yet, the 3600, 1800, 900
            // and 600 warnings are skipped.
            if (secondsUntilStop <= warningSeconds && secondsUntilStop > 0 && !SENT_WARNINGS.contains(warningKey)) {
                SENT_WARNINGS.add(warningKey);
                if (warningSeconds > nearest) continue;

                LOGGER.info("ServerStopper warning triggered: {} seconds until stop.", secondsUntilStop);

                // The message names the threshold rather than the exact remaining seconds, so a
                // check landing at 298 s still reads as 5 minutes.
                broadcast(server, formatWarning(warningSeconds), ChatFormatting.YELLOW);
            }
        }
    }

    private static void broadcast(MinecraftServer server, String message, ChatFormatting color) {
        String prefix = ServerStopperConfig.MESSAGE_PREFIX.get();

        // A null or blank prefix sends the message alone; otherwise a single space separates the
        // prefix and the message.
        String fullMessage = prefix == null || prefix.isBlank()
                ? message
                : prefix + " " + message;

        // The false flag delivers the message to chat rather than the action-bar overlay.
        server.getPlayerList().broadcastSystemMessage(
                Component.literal(fullMessage).withStyle(color),
                false
        );
    }

    private static String formatWarning(int seconds) {
        int time;
        String unit;

        // Picks the largest whole unit and truncates, so 5400 s reads as 1 hour and 90 s as 1
        // minute; {seconds} keeps the exact value.
        if (seconds >= 3600) {
            time = seconds / 3600;
            unit = time == 1 ? "hour" : "hours";
        } else if (seconds >= 60) {
            time = seconds / 60;
            unit = time == 1 ? "minute" : "minutes";
        } else {
            time = seconds;
            unit = time == 1 ? "second" : "seconds";
        }

        return ServerStopperConfig.WARNING_MESSAGE.get()
                .replace("{time}", String.valueOf(time))
                .replace("{unit}", unit)
                .replace("{seconds}", String.valueOf(seconds));
    }

    /**
     * Mirrors the tick handler's wrap to tomorrow but drops unparsable entries silently. The
     * strict less-than keeps the earlier entry on ties, and a stop in the current second gives 0.
     */
    private static String findNextStopText(LocalTime now) {
        String bestText = null;
        long bestSeconds = Long.MAX_VALUE;

        for (String stopTimeText : ServerStopperConfig.STOP_TIMES.get()) {
            try {
                LocalTime stopTime = LocalTime.parse(stopTimeText, TIME_FORMAT);
                long seconds = Duration.between(now, stopTime).getSeconds();

                if (seconds < 0) {
                    seconds += 86400;
                }

                if (seconds < bestSeconds) {
                    bestSeconds = seconds;
                    bestText = stopTimeText;
                }
            } catch (DateTimeParseException ignored) {
            }
        }

        if (bestText == null) {
            return "ServerStopper has no valid stop times configured.";
        }

        // 3725 s gives 62 minutes and 5 seconds; hours are not split out.
        long minutes = bestSeconds / 60;
        long seconds = bestSeconds % 60;

        return "Next configured server stop is at " + bestText + " in about " + minutes + " minute(s) and " + seconds + " second(s).";
    }
}
