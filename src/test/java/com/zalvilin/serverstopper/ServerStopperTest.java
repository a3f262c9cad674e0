/*
 * Boots the mod once on an anonymous server that captures console output in a shared list and only
 * raises a flag on halt, then drives it through static helpers: config reloads settings, run types
 * a level-4 command, tick posts server ticks, and reset rewrites a private static field of
 * ServerStopper. The server, mod state and list are shared by every test, so tests that depend on
 * settings load their own first and keep their tick counts a multiple of 20.
 */
package com.zalvilin.serverstopper;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Loads the mod once, as the stand-in server does, then drives it with config files, ticks and
 * typed lines; each console line is kept as "COLOUR text". Every test ticks a multiple of 20.
 */
class ServerStopperTest {
    static final List<String> out = new ArrayList<>();
    static boolean halted;
    /**
     * Messages are recorded instead of printed, and halt does not call super, so a stop leaves
     * only the halted flag behind.
     */
    static final MinecraftServer server = new MinecraftServer() {
        @Override
        public void sendSystemMessage(Component message) {
            // An unstyled reply has a null style in the stub, so plain command replies are
            // expected to start with "null ".
            out.add(message.getStyle() + " " + message.getString());
        }

        @Override
        public void halt(boolean waitForShutdown) {
            halted = true;
        }
    };
    @TempDir
    static Path dir;

    @BeforeAll
    static void loadMod() throws Exception {
        // Runs once for the class, so the commands stay registered on the shared event bus and the
        // default file is written under the temporary directory as serverstopper-server.toml.
        server.loadMod(ServerStopper.class, dir);
    }

    static void config(String... lines) throws Exception {
        Path file = dir.resolve("edited.toml");
        // The section header must match the path the mod pushed, because values are looked up by
        // that path. Keys left out load as defaults, so each call is a full reset, and config()
        // with no lines restores every default.
        Files.writeString(file, "[\"Server Stop Settings\"]\n" + String.join("\n", lines));
        ServerStopperConfig.SPEC.load(file);
        // Clearing the list here lets the tick tests assert exact lists that contain only messages
        // produced after the reload.
        out.clear();
    }

    static List<String> run(String line) {
        out.clear();
        server.runCommand(line, 4);
        // This returns the shared list itself, not a copy, so the next run or tick changes it;
        // assert before driving the server again.
        return out;
    }

    static void tick(int count) {
        for (int i = 0; i < count; i++) {
            server.tick();
        }
    }

    static void reset(String name, Object value) throws Exception {
        Field field = ServerStopper.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    static String minute(int offset) {
        // LocalTime.plusMinutes wraps past midnight, so any offset still gives a valid quoted
        // HH:mm.
        return "\"" + LocalTime.now().plusMinutes(offset).format(DateTimeFormatter.ofPattern("HH:mm")) + "\"";
    }

    @Test
    void loadingWritesTheConfigAndRegistersTheCommands() throws Exception {
        String file = Files.readString(dir.resolve("serverstopper-server.toml"));
        assertTrue(file.contains("#Times when the server should stop."), file);
        assertTrue(file.contains("stopTimes = [\"06:00\", \"12:00\", \"18:00\", \"23:55\"]"), file);
        assertTrue(run("serverstopper now").get(0).matches("null ServerStopper sees server time as \\d\\d:\\d\\d"));
    }

    @Test
    void testBroadcastsInGreenWithOrWithoutPrefix() throws Exception {
        config();
        assertEquals(List.of("GREEN [Server Stop] Test message: ServerStopper is loaded and can broadcast messages.",
                "null ServerStopper test message sent."), run("serverstopper test"));
        config("messagePrefix = \" \"");
        assertEquals("GREEN Test message: ServerStopper is loaded and can broadcast messages.", run("serverstopper test").get(0));
    }

    @Test
    void nextCountsPassedTimesTowardTomorrowAndSkipsInvalid() throws Exception {
        config("stopTimes = [\"bad\", " + minute(-2) + "]");
        // "bad" is skipped and a time two minutes ago counts toward tomorrow: at 10:15:30 with a
        // stop at 10:13, the next stop is 23 h 57 min 30 s away, which is 1437 minutes; at exactly
        // 10:15:00 it is 1438, hence 143[78].
        assertTrue(run("serverstopper next").get(0).matches("null Next configured server stop is at "
                + "\\d\\d:\\d\\d in about 143[78] minute\\(s\\) and \\d+ second\\(s\\)\\."), out.toString());
        config("stopTimes = [" + minute(62) + ", " + minute(3) + "]");
        // The nearer time is expected even though it is listed second.
        assertTrue(run("serverstopper next").get(0).contains(minute(3).replace("\"", "") + " in about "), out.toString());
        config("stopTimes = [\"6:00\"]");
        assertEquals(List.of("null ServerStopper has no valid stop times configured."), run("serverstopper next"));
    }

    @Test
    void lowPermissionAndIncompleteLinesAreUnknown() {
        run("serverstopper");
        // Only run clears the list, so these two calls add to the first reply, and all three land
        // in out.
        server.runCommand("serverstopper stop", 4);
        server.runCommand("serverstopper test", 1);
        assertEquals(Collections.nCopies(3, "null Unknown or incomplete command"), out);
    }

    @Test
    void refusedConfigValuesFallBackToDefaults() throws Exception {
        // A number inside the list and a number for the prefix both fail validation, so each value
        // falls back to its default.
        config("stopTimes = [\"06:00\", 1200]", "messagePrefix = 5");
        assertEquals(List.of("06:00", "12:00", "18:00", "23:55"), ServerStopperConfig.STOP_TIMES.get());
        assertEquals("[Server Stop]", ServerStopperConfig.MESSAGE_PREFIX.get());
    }

    @Test
    void nearestWarningGoesOutOnceFromThe20thTickAndPassedTimesWrap() throws Exception {
        String message = "warningMessage = \"in {time} {unit} ({seconds})\"";
        config("stopTimes = [" + minute(2) + "]", "warningSeconds = [5400, 600, 30]", message);
        // With the tick count kept a multiple of 20 across tests, nothing is sent before the 20th
        // tick. The next 21 ticks pass the 20th and 40th ticks, but only one message is expected.
        tick(19);
        assertEquals(List.of(), out);
        tick(21);
        // With one to two minutes left, 600 is expected: it is the smallest listed warning not
        // below the time left, since 5400 is further away and 30 has not been reached.
        assertEquals(List.of("YELLOW [Server Stop] in 10 minutes (600)"), out);
        config("stopTimes = [" + minute(-2) + "]", "warningSeconds = [86400]", message);
        tick(20);
        // A stop two minutes ago wraps to tomorrow, leaving about 86280 seconds, so the
        // 86400-second warning is due.
        assertEquals(List.of("YELLOW [Server Stop] in 24 hours (86400)"), out);
    }

    @Test
    void stopMinuteSendsFinalMessageAndHaltsUnlessStartedInIt() throws Exception {
        // "25:00" is an invalid time, and the empty warning list keeps yellow warnings out of the
        // captured output.
        config("stopTimes = [\"25:00\", " + minute(0) + ", " + minute(1) + "]", "warningSeconds = []");
        // Clearing loggedFirstTick makes the next check behave as the first tick after start,
        // which falls inside a stop minute, so no halt is expected.
        reset("loggedFirstTick", false);
        tick(20);
        assertFalse(halted);
        // Emptying lastStopKey lets the same minute be treated as not yet handled, so the next
        // check is expected to send the final message and halt.
        reset("lastStopKey", "");
        tick(20);
        assertEquals(List.of("RED [Server Stop] Server restarting NOW! Rejoin in a moment."), out);
        assertTrue(halted);
    }
}
