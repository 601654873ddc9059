/*
 * Holds the client's one setting, whether zones show on the minimap, in a static Settings object
 * that load fills from JSON and toggleMinimap flips and writes back. Callers read it through
 * showOnMinimap; until load runs, the built-in default applies.
 */
package dev.obveren.xaerolocalzones.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dev.obveren.xaerolocalzones.XaeroLocalZonesMod;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

/**
 * Client settings, kept in config/xaero-local-zones-client.json. A missing or unreadable file
 * means the defaults.
 */
@Environment(EnvType.CLIENT)
public final class ZoneClientConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static Settings settings = new Settings();

    private ZoneClientConfig() {
    }

    public static void load() {
        // Reset first, so a missing or unreadable file leaves the defaults rather than values from
        // an earlier load.
        settings = new Settings();
        Path file = file();
        if (!Files.exists(file)) {
            return;
        }
        try (BufferedReader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            Settings loaded = GSON.fromJson(reader, Settings.class);
            // Gson returns null for an empty file, and the defaults are then kept.
            if (loaded != null) {
                settings = loaded;
            }
        } catch (Exception e) {
            XaeroLocalZonesMod.LOGGER.warn("Failed to read client config {}", file, e);
        }
    }

    public static boolean showOnMinimap() {
        return settings.showOnMinimap;
    }

    /**
     * Flips the setting, saves it and returns the new value.
     */
    public static boolean toggleMinimap() {
        // The value flips in memory before the write, so if saving fails the new value still holds
        // until the next load.
        settings.showOnMinimap = !settings.showOnMinimap;
        try (BufferedWriter writer = Files.newBufferedWriter(file(), StandardCharsets.UTF_8)) {
            GSON.toJson(settings, writer);
        } catch (Exception e) {
            XaeroLocalZonesMod.LOGGER.error("Failed to save client config", e);
        }
        return settings.showOnMinimap;
    }

    private static Path file() {
        return FabricLoader.getInstance().getConfigDir().resolve("xaero-local-zones-client.json");
    }

    private static final class Settings {
        /**
         * True by default, so zones show on the minimap until the player turns them off.
         */
        private boolean showOnMinimap = true;
    }
}
