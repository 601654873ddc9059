// The stand-in launcher: it does the host's part in the place of Minecraft and Fabric Loader. It
// reads each fabric.mod.json on the class path, applies the mods' mixin configs with the real Mixin
// library, then runs the game (launcher.game.Game) in a class loader that weaves the mixins in.
// Usage: java -cp stubs/target/stubs.jar:MOD.jar launcher.Launcher [GAME_DIR] [SESSION_FILE]
package launcher;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

public final class Launcher {
    private Launcher() {
    }

    public static void main(String[] args) throws Exception {
        Path gameDir = Path.of(args.length > 0 ? args[0] : "run");
        System.setProperty("standin.gameDir", gameDir.toString());
        System.setProperty("org.slf4j.simpleLogger.logFile", "System.out");
        System.setProperty("java.awt.headless", "true");

        List<String> mainEntrypoints = new ArrayList<>();
        List<String> clientEntrypoints = new ArrayList<>();
        List<String> mixinConfigs = new ArrayList<>();
        for (URL url : Collections.list(ClassLoader.getSystemResources("fabric.mod.json"))) {
            try (var reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                JsonObject mod = JsonParser.parseReader(reader).getAsJsonObject();
                JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
                addStrings(entrypoints == null ? null : entrypoints.get("main"), mainEntrypoints);
                addStrings(entrypoints == null ? null : entrypoints.get("client"), clientEntrypoints);
                addStrings(mod.get("mixins"), mixinConfigs);
                System.out.println("[launcher] loaded mod " + mod.get("id").getAsString());
            }
        }

        MixinBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        for (String config : mixinConfigs) {
            Mixins.addConfiguration(config);
        }
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);

        GameClassLoader loader = new GameClassLoader(Launcher.class.getClassLoader(),
                MixinService.transformerFactory.createTransformer());
        MixinService.gameLoader = loader;
        Thread.currentThread().setContextClassLoader(loader);

        try (BufferedReader input = args.length > 1
                ? Files.newBufferedReader(Path.of(args[1]), StandardCharsets.UTF_8)
                : new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
            loader.loadClass("launcher.game.Game")
                    .getMethod("run", List.class, List.class, BufferedReader.class)
                    .invoke(null, mainEntrypoints, clientEntrypoints, input);
        }
    }

    private static void addStrings(JsonElement element, List<String> out) {
        if (element != null) {
            element.getAsJsonArray().forEach(e -> out.add(e.getAsString()));
        }
    }
}
