package dev.obveren.xaerolocalzones;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Runs the stand-in launcher with the built mod, as the README starts it, on a game folder, feeding
 * it a player's input; returns what it printed.
 */
final class StandInGame {
    private StandInGame() {
    }

    static String run(Path gameDir, String... commands) throws IOException, InterruptedException {
        Process process = new ProcessBuilder(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "launcher.Launcher", gameDir.toString()))
                .redirectErrorStream(true).start();
        process.getOutputStream().write(String.join("\n", commands).getBytes(StandardCharsets.UTF_8));
        process.getOutputStream().close();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        process.waitFor();
        return output;
    }

    /** The GUI point in the middle of a chunk, with the player at block 0, 0 and the map's scale 2. */
    static String chunk(int chunkX, int chunkZ) {
        return (221 + 16 * chunkX) + " " + (128 + 16 * chunkZ);
    }

    /** The colour of a rendered frame at a GUI point, 2 framebuffer pixels per GUI pixel. */
    static int pixel(Path png, int guiX, int guiY) throws IOException {
        BufferedImage image = ImageIO.read(png.toFile());
        return image.getRGB(guiX * 2, guiY * 2) & 0xFFFFFF;
    }
}
