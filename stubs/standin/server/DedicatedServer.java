// Stand-in for the game's dedicated server and Fabric Loader's entrypoint call: loads the mod, then takes
// typed lines and prints what players and the tab list see.
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2561;
import net.minecraft.class_2703;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class DedicatedServer {
    private final PrintStream out = System.out;
    private final MinecraftServer server = new MinecraftServer(out);
    private final class_1937 world = new class_1937(false);
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();
    private final Set<String> ops = new HashSet<>();

    public static void main(String[] args) throws Exception {
        // The game loads its player classes while it starts, so a mixin that misses its target stops the start.
        Class.forName("net.minecraft.class_3222");
        new DedicatedServer().run();
        System.exit(0);
    }

    private void run() throws Exception {
        var mod = JsonParser.parseReader(new InputStreamReader(
                DedicatedServer.class.getClassLoader().getResourceAsStream("fabric.mod.json"), StandardCharsets.UTF_8));
        // Each entry must be an object whose value names a Kotlin object, whereas Fabric Loader
        // also takes a plain class-name string and, with its default adapter, instantiates the
        // class instead of reading INSTANCE.
        for (JsonElement entry : mod.getAsJsonObject().getAsJsonObject("entrypoints").getAsJsonArray("main")) {
            // The Kotlin adapter's way: the entrypoint is an object, so its INSTANCE is the initializer.
            Class<?> main = Class.forName(entry.getAsJsonObject().get("value").getAsString());
            ((ModInitializer) main.getField("INSTANCE").get(null)).onInitialize();
        }
        // Registry access is passed as null and the environment as a plain string, where the game
        // passes a real registry access and an environment enum constant.
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, null, "dedicated");
        ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(server);

        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = input.readLine()) != null && !line.strip().equals("stop"); ) {
            String[] words = line.stripLeading().split(" ", 2);
            String rest = words.length > 1 ? words[1] : "";
            if (words[0].equals("join")) join(rest);
            else if (words[0].equals("op")) ops.add(rest);
            else if (words[0].equals("console")) command(source("console", null), rest);
            else if (words[0].equals("complete")) {
                String[] target = rest.split(" ", 2);
                class_2168 source = playerSource(target[0]);
                String partial = target.length > 1 ? target[1].replaceFirst("^/", "") : "";
                if (source != null) out.println("suggestions: " + String.join(", ", dispatcher.getCompletionSuggestions(partial, source).join().getList()));
            } else if (!words[0].isEmpty()) {
                class_2168 source = playerSource(words[0]);
                if (source == null) continue;
                if (rest.startsWith("/")) command(source, rest);
                else out.println("<" + source.method_44023().getDisplayName().getString() + "> " + rest);
            }
        }
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(server);
    }

    private void join(String name) {
        // Offline mode: the UUID comes from the name.
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        class_3222 player = new class_3222(server, world, profile);
        server.method_3793().add(profile);
        server.method_3760().method_14571().add(player);
        server.method_3760().method_14581(class_2703.method_43886(List.of(player)));
    }

    private class_2168 playerSource(String name) {
        for (class_3222 player : server.method_3760().method_14571()) {
            if (player.method_7334().getName().equals(name)) return source(name, player);
        }
        out.println("error: " + name + " is not online");
        return null;
    }

    private class_2168 source(String name, class_3222 player) {
        return new class_2168(server, player, name, player == null || ops.contains(name) ? 4 : 0, out);
    }

    private void command(class_2168 source, String line) {
        try {
            dispatcher.execute(line.replaceFirst("^/", ""), source);
        } catch (IllegalArgumentException e) {
            source.method_9213(class_2561.method_43470(e.getMessage()));
        }
    }
}
