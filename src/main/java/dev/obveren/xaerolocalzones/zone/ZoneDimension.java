package dev.obveren.xaerolocalzones.zone;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The zones of one world and dimension. A chunk belongs to at most one zone: claim refuses a chunk
 * that another zone holds.
 */
public final class ZoneDimension {
    private Map<String, ZoneArea> zones = new LinkedHashMap<>();
    /**
     * Chunk key to owning zone. Not saved; rebuilt from the zones on first use after loading.
     */
    private transient Map<Long, ZoneArea> owners;

    public ZoneArea getZoneAtChunk(int chunkX, int chunkZ) {
        return owners().get(ZoneRepository.packChunk(chunkX, chunkZ));
    }

    public String getZoneIdAtChunk(int chunkX, int chunkZ) {
        ZoneArea zone = getZoneAtChunk(chunkX, chunkZ);
        return zone == null ? null : zone.getId();
    }

    public ZoneArea getZoneById(String zoneId) {
        return zones.get(zoneId);
    }

    Collection<ZoneArea> zones() {
        return zones.values();
    }

    boolean isFree(long key) {
        return !owners().containsKey(key);
    }

    void add(ZoneArea zone) {
        zones.put(zone.getId(), zone);
    }

    /**
     * Drops the zone and frees all its chunks.
     */
    ZoneArea remove(String zoneId) {
        ZoneArea zone = zones.remove(zoneId);
        if (zone != null) {
            for (long key : zone.getChunkKeys()) {
                owners().remove(key);
            }
        }
        return zone;
    }

    boolean claim(ZoneArea zone, long key) {
        if (owners().putIfAbsent(key, zone) != null) {
            return false;
        }
        zone.addChunk(key);
        return true;
    }

    boolean release(ZoneArea zone, long key) {
        if (!owners().remove(key, zone)) {
            return false;
        }
        zone.removeChunk(key);
        return true;
    }

    private Map<Long, ZoneArea> owners() {
        if (owners == null) {
            owners = new HashMap<>();
            for (ZoneArea zone : zones.values()) {
                for (long key : zone.getChunkKeys()) {
                    owners.putIfAbsent(key, zone);
                }
            }
        }
        return owners;
    }
}
