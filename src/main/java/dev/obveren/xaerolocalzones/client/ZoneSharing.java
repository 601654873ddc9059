/*
 * Moves zones between players as JSON files in one folder under the Fabric config directory.
 * Export writes one zone's name, colours and chunk keys to a new file. Import reads the .json
 * files in that folder, up to a cap, and creates a zone in the given world and dimension through
 * the repository from each usable file. Import neither deletes nor marks the files it reads, so
 * each run reads the same files again.
 */
package dev.obveren.xaerolocalzones.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dev.obveren.xaerolocalzones.XaeroLocalZonesMod;
import dev.obveren.xaerolocalzones.zone.ZoneArea;
import dev.obveren.xaerolocalzones.zone.ZoneRepository;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

@Environment(EnvType.CLIENT)
public final class ZoneSharing {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final int SHARE_VERSION = 1;
    /**
     * Caps how many .json files one import reads; files skipped as unusable count toward it too.
     */
    private static final int MAX_IMPORT_FILES = 64;

    private ZoneSharing() {
    }

    public static Path exportZone(ZoneArea zone) throws Exception {
        Path dir = shareDirectory();
        Files.createDirectories(dir);

        SharedZone shared = new SharedZone();
        shared.version = SHARE_VERSION;
        shared.name = zone.getName();
        shared.borderColor = zone.getBorderColor();
        shared.fillColor = zone.getFillColor();
        // Copies the chunk keys into a list so Gson writes them as a JSON array.
        shared.chunks = new ArrayList<>(zone.getChunkKeys());

        // The millisecond timestamp keeps repeated exports of one zone from overwriting each other
        // unless two fall in the same millisecond; a zone named "My Base!" becomes
        // my_base-<millis>.json.
        Path out = dir.resolve(safeFileName(zone.getName()) + "-" + System.currentTimeMillis() + ".json");
        try (BufferedWriter writer = Files.newBufferedWriter(out, StandardCharsets.UTF_8)) {
            GSON.toJson(shared, writer);
        }
        return out;
    }

    public static int importSharedZones(String worldId, String dimensionId, ZoneRepository repository) throws Exception {
        Path dir = shareDirectory();
        Files.createDirectories(dir);

        int imported = 0;
        int scanned = 0;
        // The glob matches only names ending in .json, and files come in the directory stream's
        // order, so which files fall past the cap is not fixed.
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(dir, "*.json")) {
            for (Path file : stream) {
                // Counts before reading, so the 65th file ends the loop without being parsed.
                if (++scanned > MAX_IMPORT_FILES) {
                    break;
                }
                SharedZone shared = readSharedZone(file);
                // Skips unreadable files, files with no chunks and files with more than 8192
                // chunks, and none of these count as imported.
                if (shared == null || shared.chunks == null || shared.chunks.isEmpty()
                        || shared.chunks.size() > 8192) {
                    continue;
                }

                // Drops duplicate chunk keys but keeps the order in which the file lists them.
                Set<Long> chunkKeys = new LinkedHashSet<>(shared.chunks);
                ZoneArea zone = repository.createZoneWithStyle(worldId, dimensionId, shared.name, shared.borderColor, shared.fillColor, chunkKeys);
                // A null result from the repository does not count as imported.
                if (zone != null) {
                    imported++;
                }
            }
        }
        return imported;
    }

    /**
     * Any read or parse failure is logged and returned as null, so one bad file does not stop the
     * remaining files from importing.
     */
    private static SharedZone readSharedZone(Path file) {
        try (BufferedReader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            return GSON.fromJson(reader, SharedZone.class);
        } catch (Exception e) {
            XaeroLocalZonesMod.LOGGER.warn("Failed to read shared zone {}", file, e);
            return null;
        }
    }

    private static Path shareDirectory() {
        return FabricLoader.getInstance().getConfigDir().resolve("xaero-local-zones-shares");
    }

    /**
     * Trims and lowercases the name, turns each run of characters other than a-z, 0-9, dot,
     * underscore and hyphen into one underscore, strips underscores at both ends, falls back to
     * "zone" when nothing is left, and cuts the result to 48 characters. For example, "  ###  "
     * trims to "###", becomes "_", is stripped to empty, and so gives "zone".
     */
    private static String safeFileName(String name) {
        String value = name == null ? "zone" : name.trim().toLowerCase(Locale.ROOT);
        value = value.replaceAll("[^a-z0-9._-]+", "_");
        value = value.replaceAll("_+", "_").replaceAll("^_+|_+$", "");
        if (value.isEmpty()) {
            value = "zone";
        }
        return value.length() > 48 ? value.substring(0, 48) : value;
    }

    /**
     * Gson maps the share file onto these fields, and the field names are the JSON keys.
     */
    private static final class SharedZone {
        private int version;
        private String name;
        private int borderColor;
        private int fillColor;
        private List<Long> chunks = new ArrayList<>();
    }
}
