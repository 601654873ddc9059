package dev.obveren.xaerolocalzones.zone;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * One zone: a name, a border and a fill colour (ARGB), and its chunks as packed keys. Only
 * ZoneDimension changes its chunks, so a chunk never belongs to two zones.
 */
public final class ZoneArea {
    private final String id;
    private String name;
    private int borderColor;
    private int fillColor;
    private final Set<Long> chunks = new LinkedHashSet<>();
    /**
     * Worked out again after any change of the chunks. Not saved.
     */
    private transient boolean labelKnown;
    private transient long labelChunkKey;

    ZoneArea(String id, String name, int borderColor, int fillColor) {
        this.id = id;
        this.name = name;
        this.borderColor = borderColor;
        this.fillColor = fillColor;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public int getFillColor() {
        return fillColor;
    }

    public int getChunkCount() {
        return chunks.size();
    }

    public Set<Long> getChunkKeys() {
        return Collections.unmodifiableSet(chunks);
    }

    /**
     * The zone's own chunk nearest the middle of its chunks, so the label of an L-shaped zone still
     * sits on the zone. Long.MIN_VALUE when the zone has no chunk.
     */
    public long getLabelChunkKey() {
        if (!labelKnown) {
            labelChunkKey = nearestToMiddle();
            labelKnown = true;
        }
        return labelChunkKey;
    }

    private long nearestToMiddle() {
        if (chunks.isEmpty()) {
            return Long.MIN_VALUE;
        }
        double sumX = 0.0d;
        double sumZ = 0.0d;
        for (long key : chunks) {
            sumX += ZoneRepository.unpackChunkX(key);
            sumZ += ZoneRepository.unpackChunkZ(key);
        }
        double middleX = sumX / chunks.size();
        double middleZ = sumZ / chunks.size();

        long best = Long.MIN_VALUE;
        double bestDistance = Double.MAX_VALUE;
        for (long key : chunks) {
            double dx = ZoneRepository.unpackChunkX(key) - middleX;
            double dz = ZoneRepository.unpackChunkZ(key) - middleZ;
            if (dx * dx + dz * dz < bestDistance) {
                bestDistance = dx * dx + dz * dz;
                best = key;
            }
        }
        return best;
    }

    void setName(String name) {
        this.name = name;
    }

    void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    void addChunk(long key) {
        labelKnown &= !chunks.add(key);
    }

    void removeChunk(long key) {
        labelKnown &= !chunks.remove(key);
    }
}
