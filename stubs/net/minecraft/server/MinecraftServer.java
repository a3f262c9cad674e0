/*
 * Constructs one mod, loads its configs and posts the command event once, then runs ticks and
 * console lines under the server's lock so the two never interleave.
 */
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Path;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.players.PlayerList;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModLoadingContext;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Stand-in for a NeoForge dedicated server, doing the host's part and no more: main(modClass)
 * constructs the mod, loads its SERVER configs from world/serverconfig, posts a tick event 20
 * times a second and runs each console line as a command at permission level 4.
 */
public class MinecraftServer {
    private final PlayerList playerList = new PlayerList(this);
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private volatile boolean running = true;

    public static void main(String[] args) throws Exception {
        MinecraftServer server = new MinecraftServer();
        server.loadMod(Class.forName(args[0]), Path.of("world", "serverconfig"));

        Thread console = new Thread(() -> {
            new BufferedReader(new InputStreamReader(System.in)).lines().forEach(line -> {
                synchronized (server) {
                    server.runCommand(line, 4);
                }
            });
            server.halt(false);
        });
        console.setDaemon(true);
        console.start();

        while (server.running) {
            synchronized (server) {
                server.tick();
            }
            Thread.sleep(50);
        }
        System.exit(0);
    }

    public void loadMod(Class<?> modClass, Path configDir) throws Exception {
        ModContainer container = new ModContainer(modClass.getAnnotation(Mod.class).value());
        ModLoadingContext.get().setActiveContainer(container);
        modClass.getConstructor().newInstance();
        for (ModConfig config : container.getConfigs()) {
            config.spec().load(configDir.resolve(config.fileName()));
        }
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
    }

    public void tick() {
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    public void runCommand(String line, int permissionLevel) {
        try {
            dispatcher.execute(line, new CommandSourceStack(this, permissionLevel));
        } catch (IllegalArgumentException e) {
            // The error text goes out as a plain unstyled message, not as Minecraft's red command
            // error.
            sendSystemMessage(Component.literal(e.getMessage()));
        }
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    /**
     * Ignores waitForShutdown and only clears the loop flag.
     */
    public void halt(boolean waitForShutdown) {
        running = false;
    }

    public void sendSystemMessage(Component message) {
        System.out.println(message.getString());
    }
}
