// The stand-in game loop, loaded by the launcher's class loader: it starts the mods' entrypoints and
// the minimap, then reads a player's input, one command a line, and runs one frame after each: a
// client tick and, when a screen is open, a render of it at the mouse position.
package launcher.game;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenKeyboardEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_3675;
import net.minecraft.class_437;
import net.minecraft.class_638;
import net.minecraft.class_746;

import xaero.map.WorldMapSession;
import xaero.map.gui.GuiMap;
import xaero.minimap.XaeroMinimap;

public final class Game {
    private static final Map<String, Integer> KEYS = Map.of("ESCAPE", 256, "ENTER", 257, "BACKSPACE", 259,
            "DELETE", 261, "KP_ENTER", 335, "LEFT_SHIFT", 340, "RIGHT_SHIFT", 344);

    private final class_310 client = class_310.method_1551();
    private final class_746 player = new class_746();
    private double mouseX;
    private double mouseY;

    private Game() {
    }

    public static void run(List<String> mainEntrypoints, List<String> clientEntrypoints, BufferedReader input)
            throws Exception {
        Game game = new Game();
        game.client.field_1724 = game.player;
        game.client.field_1687 = new class_638();
        XaeroMinimap.instance = new XaeroMinimap();
        ClassLoader loader = Game.class.getClassLoader();
        for (String name : mainEntrypoints) {
            ((ModInitializer) loader.loadClass(name).getDeclaredConstructor().newInstance()).onInitialize();
        }
        for (String name : clientEntrypoints) {
            ((ClientModInitializer) loader.loadClass(name).getDeclaredConstructor().newInstance()).onInitializeClient();
        }
        game.frame(null);
        for (String line; (line = input.readLine()) != null; ) {
            String[] words = line.strip().split("\\s+");
            if (words[0].isEmpty() || words[0].startsWith("#")) {
                continue;
            }
            try {
                game.execute(words[0], words, line);
            } catch (RuntimeException e) {
                System.out.println("[launcher] " + line + ": " + e);
            }
            game.frame(null);
        }
    }

    private void execute(String command, String[] words, String line) throws Exception {
        class_437 screen = client.currentScreen;
        int button = words.length > 3 && words[3].equals("right") ? 1 : 0;
        switch (command) {
            case "world" -> WorldMapSession.worldId = words[1];
            case "dimension" -> WorldMapSession.dimensionId = words[1];
            case "player" -> {
                player.blockX = Integer.parseInt(words[1]);
                player.blockZ = Integer.parseInt(words[2]);
            }
            case "open" -> client.method_1507(new GuiMap(player));
            case "close" -> client.method_1507(null);
            case "mouse" -> moveMouse(words);
            case "press", "click" -> {
                moveMouse(words);
                if (screen != null && ScreenMouseEvents.allowMouseClick(screen).invoker()
                        .allowMouseClick(screen, mouseX, mouseY, button)) {
                    screen.method_25402(mouseX, mouseY, button);
                }
                if (command.equals("click")) {
                    execute("release", words, line);
                }
            }
            case "drag" -> {
                double fromX = mouseX;
                double fromY = mouseY;
                moveMouse(words);
                if (screen != null && ScreenMouseEvents.allowMouseDrag(screen).invoker()
                        .allowMouseDrag(screen, mouseX, mouseY, button, mouseX - fromX, mouseY - fromY)) {
                    screen.method_25403(mouseX, mouseY, button, mouseX - fromX, mouseY - fromY);
                }
            }
            case "release" -> {
                moveMouse(words);
                if (screen != null && ScreenMouseEvents.allowMouseRelease(screen).invoker()
                        .allowMouseRelease(screen, mouseX, mouseY, button)) {
                    screen.method_25406(mouseX, mouseY, button);
                }
            }
            case "key" -> {
                int key = keyCode(words[1]);
                int modifiers = class_3675.HELD_KEYS.contains(340) || class_3675.HELD_KEYS.contains(344) ? 1 : 0;
                if (screen != null && ScreenKeyboardEvents.allowKeyPress(screen).invoker()
                        .allowKeyPress(screen, key, 0, modifiers)) {
                    screen.method_25404(key, 0, modifiers);
                }
            }
            case "hold" -> class_3675.HELD_KEYS.add(keyCode(words[1]));
            case "let" -> class_3675.HELD_KEYS.remove(keyCode(words[1]));
            case "type" -> {
                // Everything after "type " is typed, spaces included.
                for (char c : line.stripLeading().substring(Math.min(line.stripLeading().length(), 5)).toCharArray()) {
                    if (screen != null) {
                        screen.method_25400(c, 0);
                    }
                }
            }
            case "buttons" -> {
                for (class_339 widget : screen == null ? List.<class_339>of() : screen.widgets) {
                    if (widget.field_22764) {
                        System.out.println("[widget] " + widget.describe());
                    }
                }
            }
            case "render" -> frame(new File(words[1]));
            case "minimap" -> {
                BufferedImage image = new BufferedImage(256, 256, BufferedImage.TYPE_INT_ARGB);
                class_332 graphics = new class_332(image, 1.0D);
                graphics.method_25294(0, 0, 256, 256, 0xFF303030);
                XaeroMinimap.instance.getMinimap().getOverMapRendererHandler().render(graphics, 256,
                        player.blockX + 0.5D, player.blockZ + 0.5D, words.length > 2 ? Double.parseDouble(words[2]) : 1.0D);
                save(image, new File(words[1]));
            }
            case "tick" -> {
                for (int i = 1; i < (words.length > 1 ? Integer.parseInt(words[1]) : 1); i++) {
                    ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
                }
            }
            default -> System.out.println("[launcher] unknown command: " + line);
        }
    }

    private void moveMouse(String[] words) {
        mouseX = Double.parseDouble(words[1]);
        mouseY = Double.parseDouble(words[2]);
    }

    private static int keyCode(String name) {
        Integer code = KEYS.get(name.toUpperCase());
        if (code == null && name.length() == 1) {
            code = (int) Character.toUpperCase(name.charAt(0));
        }
        if (code == null) {
            throw new IllegalArgumentException("unknown key " + name);
        }
        return code;
    }

    /** One frame: a client tick and a render of the open screen, saved when a file is given. */
    private void frame(File file) throws Exception {
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
        class_437 screen = client.currentScreen;
        if (screen != null) {
            BufferedImage image = new BufferedImage(854, 480, BufferedImage.TYPE_INT_ARGB);
            screen.method_25394(new class_332(image, 2.0D), (int) mouseX, (int) mouseY, 0.0F);
            if (file != null) {
                save(image, file);
            }
        }
    }

    private static void save(BufferedImage image, File file) throws Exception {
        if (file.getAbsoluteFile().getParentFile() != null) {
            file.getAbsoluteFile().getParentFile().mkdirs();
        }
        ImageIO.write(image, "png", file);
        System.out.println("[launcher] saved " + file);
    }
}
