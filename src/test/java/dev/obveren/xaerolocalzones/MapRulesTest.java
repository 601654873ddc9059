/*
 * Runs the game in its own Java process through StandInGame.run, with scripted input lines, and
 * checks the printed text for the lasso, the 8192-chunk limit, shared-zone import and the
 * dimension rules. Each test gets a fresh game folder from the TempDir field, and chunk turns
 * chunk coordinates into the GUI point given to press, drag, release and mouse.
 */
package dev.obveren.xaerolocalzones;

import static dev.obveren.xaerolocalzones.StandInGame.chunk;
import static dev.obveren.xaerolocalzones.StandInGame.run;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Collectors;
import java.util.stream.LongStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The rules that the map jobs rest on, through the stand-in game.
 */
class MapRulesTest {
    private static final String DRAW_MODE = "click 409 50";

    @TempDir
    Path game;

    @Test
    void lassoFillsItsOutlineAndTwoPointsKeepOnlyThemselves() throws Exception {
        // The stroke traces the outline of chunks 0 to 4 on both axes (chunk(4, 4) is the GUI
        // point 285 192), and the closed shape must fill 5 * 5 = 25 chunks. The second stroke,
        // from chunk (0, 0) to (1, 0), must keep only its two end chunks.
        String out = run(game, "open map", DRAW_MODE, DRAW_MODE, DRAW_MODE, "press " + chunk(0, 0),
                "drag " + chunk(4, 0), "drag " + chunk(4, 4), "drag " + chunk(0, 4), "release " + chunk(0, 4),
                "press " + chunk(0, 0), "release " + chunk(1, 0));
        assertTrue(out.contains("Selection ready: 25 chunks"), out);
        assertTrue(out.contains("Selection ready: 2 chunks"), out);
    }

    @Test
    void strokesStopAt8192ChunksAndNRefusesLargerSelections() throws Exception {
        // GUI x 200000 lies far past chunk 4, so the first stroke must stop at 8192 chunks. The
        // right-button drag from 0 0 to 2000 2000 must give a selection over that limit, which key
        // N has to refuse without creating a zone.
        String out = run(game, "open map", DRAW_MODE, "press " + chunk(0, 0), "drag 200000 128", "release 200000 128",
                "press 0 0 right", "drag 2000 2000 right", "release 2000 2000 right", "key N");
        assertTrue(out.contains("Selection ready: 8192 chunks\n[action bar] Stroke limit reached (8192 chunks)"), out);
        assertTrue(out.contains("Selection too large (at most 8192 chunks)"), out);
        assertFalse(out.contains("Zone created"), out);
    }

    @Test
    void importSkipsDamagedEmptyAndOversizedFiles() throws Exception {
        // Files.writeString does not create parent folders, so this first run must leave the
        // shares folder in place for the writes below.
        String none = run(game, "open map", "key P");
        assertTrue(none.contains("No shared zones to import"), none);

        Path shares = game.resolve("config/xaero-local-zones-shares");
        Files.writeString(shares.resolve("damaged.json"), "{\"name\": ");
        Files.writeString(shares.resolve("empty.json"), "");
        Files.writeString(shares.resolve("no-chunks.json"), "{\"name\": \"None\", \"chunks\": []}");
        // 8193 keys is one more than the 8192-chunk limit.
        Files.writeString(shares.resolve("oversized.json"), "{\"chunks\": ["
                + LongStream.range(0, 8193).mapToObj(Long::toString).collect(Collectors.joining(",")) + "]}");
        // -1 is 0xFFFFFFFF, which matches no palette border, so nextBorder takes index -1 + 1 = 0,
        // which is Blue. Keys 0 and 1 unpack to chunks (0, 0) and (0, 1).
        Files.writeString(shares.resolve("good.json"),
                "{\"name\": \"Shared\", \"borderColor\": -1, \"fillColor\": 0, \"chunks\": [0, 1]}");
        String out = run(game, "open map", "key P", "mouse " + chunk(0, 0), "key C");
        assertTrue(out.contains("Imported 1 shared zones"), out);
        assertTrue(out.contains("Border colour: Blue"), "the shared colour, not in the palette, moves to the first");
    }

    @Test
    void activeZoneIsDroppedWhenTheMapMovesToAnotherDimension() throws Exception {
        // Key N makes a zone at chunk (0, 0). After going to the nether and back, the cursor is
        // over chunk (5, 0), which no zone holds, so key M must report no zone there rather than
        // open the rename screen.
        String out = run(game, "open map", "mouse " + chunk(0, 0), "key N", "mouse " + chunk(5, 0),
                "dimension minecraft:the_nether", "key M", "dimension minecraft:overworld", "key M");
        assertFalse(out.contains("[screen] Rename zone"), out);
        assertTrue(out.endsWith("No zone under the cursor\n[action bar] No zone under the cursor\n"), out);
    }
}
