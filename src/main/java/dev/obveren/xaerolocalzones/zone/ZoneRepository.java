package dev.obveren.xaerolocalzones.zone;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import dev.obveren.xaerolocalzones.XaeroLocalZonesMod;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

/**
 * All zones, by world id and then dimension id, e.g. "world" and "minecraft:overworld". Every
 * change is saved to one JSON file at once, and load reads it back at start.
 */
public final class ZoneRepository {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Type WORLDS_TYPE = new TypeToken<Map<String, Map<String, ZoneDimension>>>() { }.getType();

    private final Path file;
    private Map<String, Map<String, ZoneDimension>> worlds = new LinkedHashMap<>();

    public ZoneRepository(Path file) {
        this.file = file;
    }

    /**
     * A chunk's x in the high 32 bits and its z in the low 32, so both keep their sign: (-1, -1)
     * packs to 0xFFFFFFFFFFFFFFFF and unpacks to -1 and -1 again.
     */
    public static long packChunk(int chunkX, int chunkZ) {
        return ((long) chunkX << 32) | (chunkZ & 0xFFFFFFFFL);
    }

    public static int unpackChunkX(long key) {
        return (int) (key >> 32);
    }

    public static int unpackChunkZ(long key) {
        return (int) key;
    }

    /**
     * A missing file means no zones yet. An unreadable one is logged and the zones start empty.
     */
    public void load() {
        worlds = new LinkedHashMap<>();
        if (!Files.exists(file)) {
            return;
        }
        try (BufferedReader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            Map<String, Map<String, ZoneDimension>> loaded = GSON.fromJson(reader, WORLDS_TYPE);
            if (loaded != null) {
                worlds = new LinkedHashMap<>(loaded);
            }
        } catch (Exception e) {
            XaeroLocalZonesMod.LOGGER.error("Failed to load zones from {}", file, e);
        }
    }

    private void save() {
        try {
            Files.createDirectories(file.getParent());
            try (BufferedWriter writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                GSON.toJson(worlds, WORLDS_TYPE, writer);
            }
        } catch (IOException e) {
            XaeroLocalZonesMod.LOGGER.error("Failed to save zones to {}", file, e);
        }
    }

    /**
     * Null when that world and dimension have no zones yet.
     */
    public ZoneDimension getDimension(String worldId, String dimensionId) {
        Map<String, ZoneDimension> dimensions = worlds.get(worldId);
        return dimensions == null ? null : dimensions.get(dimensionId);
    }

    public ZoneDimension getOrCreateDimension(String worldId, String dimensionId) {
        return worlds.computeIfAbsent(worldId, id -> new LinkedHashMap<>())
                .computeIfAbsent(dimensionId, id -> new ZoneDimension());
    }

    public ZoneArea getZoneAt(String worldId, String dimensionId, int chunkX, int chunkZ) {
        ZoneDimension dimension = getDimension(worldId, dimensionId);
        return dimension == null ? null : dimension.getZoneAtChunk(chunkX, chunkZ);
    }

    public ZoneArea createZone(String worldId, String dimensionId, ChunkRect rect) {
        return createZone(worldId, dimensionId, rect.chunkKeys());
    }

    /**
     * New zones take the palette's colours in turn, so the third zone of a dimension is red.
     */
    public ZoneArea createZone(String worldId, String dimensionId, Set<Long> chunkKeys) {
        ZoneDimension dimension = getDimension(worldId, dimensionId);
        int index = dimension == null ? 0 : dimension.zones().size();
        return createZoneWithStyle(worldId, dimensionId, null, ZonePalette.border(index),
                ZonePalette.fill(index), chunkKeys);
    }

    /**
     * Takes only the chunks that no zone holds yet. Returns null, and creates nothing, when none is
     * free. A null or blank name becomes the default numbered name.
     */
    public ZoneArea createZoneWithStyle(String worldId, String dimensionId, String name, int borderColor,
                                        int fillColor, Set<Long> chunkKeys) {
        ZoneDimension existing = getDimension(worldId, dimensionId);
        Set<Long> free = new LinkedHashSet<>();
        for (long key : chunkKeys) {
            if (existing == null || existing.isFree(key)) {
                free.add(key);
            }
        }
        if (free.isEmpty()) {
            return null;
        }

        ZoneDimension dimension = getOrCreateDimension(worldId, dimensionId);
        String zoneName = name == null || name.isBlank() ? defaultName(dimension) : name;
        ZoneArea zone = new ZoneArea(UUID.randomUUID().toString(), zoneName, borderColor, fillColor);
        dimension.add(zone);
        for (long key : free) {
            dimension.claim(zone, key);
        }
        save();
        return zone;
    }

    /**
     * The lowest "Zone N" not taken in the dimension, e.g. "Zone 2" after "Zone 2" was deleted.
     */
    private static String defaultName(ZoneDimension dimension) {
        Set<String> taken = new LinkedHashSet<>();
        for (ZoneArea zone : dimension.zones()) {
            taken.add(zone.getName());
        }
        int number = 1;
        while (taken.contains("Zone " + number)) {
            number++;
        }
        return "Zone " + number;
    }

    public int addSelectionToZone(String worldId, String dimensionId, String zoneId, ChunkRect rect) {
        return addChunksToZone(worldId, dimensionId, zoneId, rect.chunkKeys());
    }

    /**
     * Adds the free chunks and returns how many; chunks of other zones stay theirs.
     */
    public int addChunksToZone(String worldId, String dimensionId, String zoneId, Set<Long> chunkKeys) {
        ZoneDimension dimension = getDimension(worldId, dimensionId);
        ZoneArea zone = dimension == null ? null : dimension.getZoneById(zoneId);
        if (zone == null) {
            return 0;
        }
        int added = 0;
        for (long key : chunkKeys) {
            if (dimension.claim(zone, key)) {
                added++;
            }
        }
        if (added > 0) {
            save();
        }
        return added;
    }

    public int removeSelectionFromZone(String worldId, String dimensionId, String zoneId, ChunkRect rect) {
        return removeChunksFromZone(worldId, dimensionId, zoneId, rect.chunkKeys());
    }

    /**
     * Removes the zone's own chunks among the keys and returns how many. A zone left with no chunk
     * is deleted.
     */
    public int removeChunksFromZone(String worldId, String dimensionId, String zoneId, Set<Long> chunkKeys) {
        ZoneDimension dimension = getDimension(worldId, dimensionId);
        ZoneArea zone = dimension == null ? null : dimension.getZoneById(zoneId);
        if (zone == null) {
            return 0;
        }
        int removed = 0;
        for (long key : chunkKeys) {
            if (dimension.release(zone, key)) {
                removed++;
            }
        }
        if (zone.getChunkCount() == 0) {
            dimension.remove(zoneId);
        }
        if (removed > 0) {
            save();
        }
        return removed;
    }

    public boolean renameZone(String worldId, String dimensionId, String zoneId, String newName) {
        return editZone(worldId, dimensionId, zoneId, zone -> zone.setName(newName));
    }

    public boolean cycleBorderColor(String worldId, String dimensionId, String zoneId) {
        return editZone(worldId, dimensionId, zoneId,
                zone -> zone.setBorderColor(ZonePalette.nextBorder(zone.getBorderColor())));
    }

    public boolean cycleFillColor(String worldId, String dimensionId, String zoneId) {
        return editZone(worldId, dimensionId, zoneId,
                zone -> zone.setFillColor(ZonePalette.nextFill(zone.getFillColor())));
    }

    public boolean deleteZone(String worldId, String dimensionId, String zoneId) {
        ZoneDimension dimension = getDimension(worldId, dimensionId);
        if (dimension == null || dimension.remove(zoneId) == null) {
            return false;
        }
        save();
        return true;
    }

    /**
     * Applies the change and saves; false, with nothing saved, for an unknown zone.
     */
    private boolean editZone(String worldId, String dimensionId, String zoneId, Consumer<ZoneArea> change) {
        ZoneDimension dimension = getDimension(worldId, dimensionId);
        ZoneArea zone = dimension == null ? null : dimension.getZoneById(zoneId);
        if (zone == null) {
            return false;
        }
        change.accept(zone);
        save();
        return true;
    }
}
