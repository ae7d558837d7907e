// Stand-in for the game's server: holds the player manager and the user cache.
package net.minecraft.server;

import java.io.PrintStream;
import net.minecraft.class_3312;
import net.minecraft.class_3324;

public class MinecraftServer {
    private final class_3324 playerManager;
    private final class_3312 userCache = new class_3312();

    public MinecraftServer(PrintStream out) {
        this.playerManager = new class_3324(out);
    }

    public class_3324 method_3760() {
        return playerManager;
    }

    public class_3312 method_3793() {
        return userCache;
    }
}
