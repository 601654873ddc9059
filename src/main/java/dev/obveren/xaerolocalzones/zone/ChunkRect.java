package dev.obveren.xaerolocalzones.zone;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * An inclusive rectangle of chunks. For example, (0, 0) to (2, 1) covers six chunks, and
 * single(3, -2) covers one.
 */
public record ChunkRect(int minChunkX, int minChunkZ, int maxChunkX, int maxChunkZ) {
    public static ChunkRect single(int chunkX, int chunkZ) {
        return new ChunkRect(chunkX, chunkZ, chunkX, chunkZ);
    }

    /**
     * The corners may come in any order, e.g. a selection dragged up and to the left.
     */
    public static ChunkRect between(int chunkX1, int chunkZ1, int chunkX2, int chunkZ2) {
        return new ChunkRect(Math.min(chunkX1, chunkX2), Math.min(chunkZ1, chunkZ2),
                Math.max(chunkX1, chunkX2), Math.max(chunkZ1, chunkZ2));
    }

    /**
     * Counted in long, so a rectangle spanning the whole world cannot overflow.
     */
    public long area() {
        return (long) (maxChunkX - minChunkX + 1) * (maxChunkZ - minChunkZ + 1);
    }

    /**
     * The packed keys of every chunk, row by row.
     */
    public Set<Long> chunkKeys() {
        Set<Long> keys = new LinkedHashSet<>();
        for (int z = minChunkZ; z <= maxChunkZ; z++) {
            for (int x = minChunkX; x <= maxChunkX; x++) {
                keys.add(ZoneRepository.packChunk(x, z));
            }
        }
        return keys;
    }
}
