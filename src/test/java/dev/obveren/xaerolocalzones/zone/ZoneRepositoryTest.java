/*
 * Tests ZoneRepository against a JSON file in a temporary folder: chunk-key packing, the one-owner
 * rule for chunks, add and remove counts, palette cycling, and saving then loading. Every test
 * builds repositories through repository(), so two repositories share state only through the saved
 * file.
 */
package dev.obveren.xaerolocalzones.zone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ZoneRepositoryTest {
    private static final String WORLD = "world";
    private static final String OVERWORLD = "minecraft:overworld";

    @TempDir
    Path dir;

    /**
     * Load runs here so that each new repository reads what earlier ones saved. With no file yet,
     * it starts empty.
     */
    private ZoneRepository repository() {
        ZoneRepository repository = new ZoneRepository(dir.resolve("zones.json"));
        repository.load();
        return repository;
    }

    @Test
    void chunkKeysRoundTripWithNegativeCoordinates() {
        // The extremes check that the z half keeps its sign: (7, MIN_VALUE) must not spill into
        // the x bits.
        int[][] chunks = {{-1, -1}, {-30000000, 5}, {7, Integer.MIN_VALUE}, {Integer.MAX_VALUE, -2}};
        for (int[] chunk : chunks) {
            long key = ZoneRepository.packChunk(chunk[0], chunk[1]);
            assertEquals(chunk[0], ZoneRepository.unpackChunkX(key));
            assertEquals(chunk[1], ZoneRepository.unpackChunkZ(key));
        }
    }

    @Test
    void aChunkBelongsToOneZoneAndCreateNeedsAFreeChunk() {
        ZoneRepository repository = repository();
        // Corners given backwards still cover chunks 0 and 1. The second rect asks for chunks 1
        // and 2 but gets only 2, and it is named Zone 2 because Zone 1 is taken.
        ZoneArea first = repository.createZone(WORLD, OVERWORLD, ChunkRect.between(1, 0, 0, 0));
        ZoneArea second = repository.createZone(WORLD, OVERWORLD, ChunkRect.between(1, 0, 2, 0));

        assertEquals(2, first.getChunkCount());
        assertEquals(Set.of(ZoneRepository.packChunk(2, 0)), second.getChunkKeys());
        assertEquals(first.getId(), repository.getDimension(WORLD, OVERWORLD).getZoneIdAtChunk(1, 0));
        assertEquals("Zone 2", second.getName());
        assertNull(repository.createZone(WORLD, OVERWORLD, ChunkRect.single(0, 0)));
        // An empty key set returns null before getOrCreateDimension runs, so no end dimension
        // appears.
        assertNull(repository.createZone(WORLD, "minecraft:the_end", Set.of()));
        assertNull(repository.getDimension(WORLD, "minecraft:the_end"), "nothing created");
    }

    @Test
    void addAndRemoveCountWhatChangedAndAnEmptiedZoneIsGone() {
        ZoneRepository repository = repository();
        ZoneArea zone = repository.createZone(WORLD, OVERWORLD, ChunkRect.single(0, 0));
        ZoneArea other = repository.createZone(WORLD, OVERWORLD, ChunkRect.single(2, 0));

        // Of chunks 0 to 2, chunk 0 is already the zone's and chunk 2 belongs to other, so only
        // chunk 1 is added.
        assertEquals(1, repository.addSelectionToZone(WORLD, OVERWORLD, zone.getId(), ChunkRect.between(0, 0, 2, 0)));
        assertEquals(0, repository.addSelectionToZone(WORLD, OVERWORLD, "unknown", ChunkRect.single(5, 5)));
        // release frees only chunks the zone owns, so chunks 0 and 1 count and chunk 2 stays with
        // other. The emptied zone is then deleted.
        assertEquals(2, repository.removeSelectionFromZone(WORLD, OVERWORLD, zone.getId(), ChunkRect.between(0, 0, 2, 0)));
        assertNull(repository.getDimension(WORLD, OVERWORLD).getZoneById(zone.getId()));
        assertEquals(other.getId(), repository.getZoneAt(WORLD, OVERWORLD, 2, 0).getId());
        assertNull(repository.getZoneAt(WORLD, OVERWORLD, 1, 0));
        assertFalse(repository.renameZone(WORLD, OVERWORLD, zone.getId(), "Gone"));
    }

    @Test
    void colourCyclingWraps() {
        ZoneRepository repository = repository();
        ZoneArea zone = repository.createZone(WORLD, OVERWORLD, ChunkRect.single(0, 0));
        int border = zone.getBorderColor();
        int fill = zone.getFillColor();
        assertEquals("Blue", ZonePalette.borderName(border));

        repository.cycleBorderColor(WORLD, OVERWORLD, zone.getId());
        assertEquals("Green", ZonePalette.borderName(zone.getBorderColor()));
        // Six more turns make seven border steps in all, a full lap of the seven colours. Fill has
        // had six steps, and the extra fill step below completes its lap.
        for (int i = 1; i < 7; i++) {
            repository.cycleBorderColor(WORLD, OVERWORLD, zone.getId());
            repository.cycleFillColor(WORLD, OVERWORLD, zone.getId());
        }
        assertEquals(border, zone.getBorderColor());
        repository.cycleFillColor(WORLD, OVERWORLD, zone.getId());
        assertEquals(fill, zone.getFillColor());
        // A colour outside the palette is named by its eight-digit hex value.
        assertEquals("#12345678", ZonePalette.fillName(0x12345678));
    }

    @Test
    void theFileRoundTripsAndADamagedOneStartsEmpty() throws Exception {
        ZoneRepository saved = repository();
        ZoneArea zone = saved.createZone(WORLD, OVERWORLD, ChunkRect.between(-3, -1, -2, -1));
        saved.renameZone(WORLD, OVERWORLD, zone.getId(), "Home");
        saved.cycleFillColor(WORLD, OVERWORLD, zone.getId());

        // A fresh repository reloads the file. Its chunk-owner map is transient, so it is rebuilt
        // on this first lookup.
        ZoneArea loaded = repository().getZoneAt(WORLD, OVERWORLD, -2, -1);
        assertEquals(zone.getId(), loaded.getId());
        assertEquals("Home", loaded.getName());
        assertEquals(zone.getFillColor(), loaded.getFillColor());
        assertEquals(zone.getChunkKeys(), loaded.getChunkKeys());

        // Load catches the parse failure, logs it and starts empty, leaving the damaged file in
        // place.
        Files.writeString(dir.resolve("zones.json"), "{\"world\": [broken");
        assertNull(repository().getDimension(WORLD, OVERWORLD));
        assertTrue(Files.exists(dir.resolve("zones.json")));
    }
}
