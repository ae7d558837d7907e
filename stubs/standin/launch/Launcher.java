// Stand-in for Fabric Loader's launcher: boots Mixin with the mixin configs that fabric.mod.json names,
// then starts the stand-in dedicated server inside a class loader that weaves each game class as it loads.
package standin.launch;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

public final class Launcher {
    /** Classes that the game's loader takes from the launcher's (as it does the JDK's, which the class path lacks). */
    private static final String[] PARENT_FIRST = {"org.spongepowered.", "standin.launch."};

    public static void main(String[] args) throws Exception {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        MixinBootstrap.init();
        var mod = JsonParser.parseReader(new InputStreamReader(
                Launcher.class.getClassLoader().getResourceAsStream("fabric.mod.json"), StandardCharsets.UTF_8));
        // Each mixin entry is read as a string, whereas fabric.mod.json also allows an object with
        // config and environment keys, which getAsString rejects here; only the first
        // fabric.mod.json on the class path is read, where Fabric Loader gathers the configs of
        // every mod.
        for (JsonElement config : mod.getAsJsonObject().getAsJsonArray("mixins")) Mixins.addConfiguration(config.getAsString());
        // The side is fixed to server here, while Fabric Loader sets it from the environment it
        // was launched in.
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.SERVER);
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);

        ClassLoader game = new GameClassLoader(classPath(), Launcher.class.getClassLoader(), ((LoaderService) MixinService.getService()).createTransformer());
        Thread.currentThread().setContextClassLoader(game);
        game.loadClass("standin.server.DedicatedServer").getMethod("main", String[].class).invoke(null, (Object) args);
    }

    static URL[] classPath() {
        return Arrays.stream(System.getProperty("java.class.path").split(File.pathSeparator)).map(entry -> {
            try {
                return new File(entry).toURI().toURL();
            } catch (MalformedURLException e) {
                throw new IllegalArgumentException(entry, e);
            }
        }).toArray(URL[]::new);
    }

    /** Child-first: each class it defines passes through the Mixin transformer first. */
    private static final class GameClassLoader extends URLClassLoader {
        private final IMixinTransformer transformer;

        GameClassLoader(URL[] urls, ClassLoader parent, IMixinTransformer transformer) {
            super(urls, parent);
            this.transformer = transformer;
        }

        @Override
        protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
            if (Arrays.stream(PARENT_FIRST).anyMatch(name::startsWith)) return super.loadClass(name, resolve);
            synchronized (getClassLoadingLock(name)) {
                Class<?> loaded = findLoadedClass(name);
                if (loaded == null) {
                    URL resource = findResource(name.replace('.', '/') + ".class");
                    if (resource == null) return super.loadClass(name, resolve);
                    byte[] bytes;
                    try (InputStream in = resource.openStream()) {
                        bytes = transformer.transformClassBytes(name, name, in.readAllBytes());
                    } catch (IOException e) {
                        throw new ClassNotFoundException(name, e);
                    }
                    loaded = defineClass(name, bytes, 0, bytes.length);
                }
                if (resolve) resolveClass(loaded);
                return loaded;
            }
        }
    }
}
