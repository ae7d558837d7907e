// Stand-in for the game's command source (intermediary name class_2168): a player or the console.
package net.minecraft;

import java.io.PrintStream;
import java.util.function.Supplier;
import net.minecraft.server.MinecraftServer;

public class class_2168 {
    private final MinecraftServer server;
    private final class_3222 player;
    private final String name;
    private final int level;
    private final PrintStream out;

    public class_2168(MinecraftServer server, class_3222 player, String name, int level, PrintStream out) {
        this.server = server;
        this.player = player;
        this.name = name;
        this.level = level;
        this.out = out;
    }

    /** The player behind this source, or null for the console. */
    public class_3222 method_44023() {
        return player;
    }

    public void method_9213(class_2561 message) {
        out.println("[" + name + "] error: " + message.getString());
    }

    public void method_9226(Supplier<class_2561> message, boolean broadcastToOps) {
        out.println("[" + name + "] " + message.get().getString());
    }

    public boolean method_9259(int level) {
        return this.level >= level;
    }

    public MinecraftServer method_9211() {
        return server;
    }
}
