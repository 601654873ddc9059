/*
 * Drives the built mod with scripted player input, one test per job, and checks its text output
 * and rendered frames. Each test gets a fresh game folder from TempDir, so zones and settings
 * start empty. The minimap and restart tests run twice in one folder to check what was saved.
 */
package dev.obveren.xaerolocalzones;

import static dev.obveren.xaerolocalzones.StandInGame.chunk;
import static dev.obveren.xaerolocalzones.StandInGame.pixel;
import static dev.obveren.xaerolocalzones.StandInGame.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * One test a job, each through the stand-in game: the launcher loads the built mod, weaves its
 * mixin and feeds it a player's input. Toolbar buttons sit at x 409, y 50 (draw mode), 72
 * (minimap), 94 (rename), 116 (border), 138 (fill) and 160 (delete); the action panel's four
 * buttons at y 222, x 105, 177, 249 and 321.
 */
class MapJobsTest {
    /**
     * The first toolbar button; each click moves draw mode one step through Off, Chunk, Brush and
     * Lasso and back to Off.
     */
    private static final String DRAW_MODE = "click 409 50";

    @TempDir
    Path game;

    /**
     * Each line must be found after the end of the previous match, so a repeated line needs that
     * many separate occurrences. For example, two "Selection ready: 9 chunks" lines must both be
     * in the output. The failure message carries the whole output.
     */
    private static void assertInOrder(String output, String... lines) {
        int from = 0;
        for (String line : lines) {
            int at = output.indexOf(line, from);
            assertTrue(at >= 0, "missing, in order: " + line + "\n" + output);
            from = at + line.length();
        }
    }

    @Test
    void startLoadsTheModAndHooksTheMapScreen() throws Exception {
        // N over chunk (0, 0) makes a one-chunk zone named Zone 1, the first number defaultName
        // tries.
        String out = run(game, "open map", "buttons", "mouse " + chunk(0, 0), "key N");
        assertInOrder(out, "[launcher] loaded mod xaero_local_zones", "[screen] World Map",
                "[action bar] Zone created: Zone 1 (1 chunks)");
        // One match per toolbar button; buttons added twice would give twelve.
        assertEquals(6, Pattern.compile("\\[widget] XaeroIconButton").matcher(out).results().count());
        // The file exists because createZoneWithStyle saves as soon as the zone is made.
        assertTrue(Files.exists(game.resolve("config/xaero-local-zones.json")));
    }

    @Test
    void toolbarAndActionPanelShowWhatApplies() throws Exception {
        // The frame is rendered before draw mode changes, so the glyph colours below are those of
        // the plain toolbar. Click 321 222 is the panel's fourth button, Cancel, which drops the
        // selection before N.
        String out = run(game, "open map", "render " + game.resolve("off.png"), "buttons",
                DRAW_MODE, "click " + chunk(0, 0), "buttons", "click 321 222",
                "mouse " + chunk(0, 0), "key N", "buttons");
        // The first panel button, at 71,212 and 68x20, reads Create while a selection is pending
        // and Rename after the zone is made. Its centre, 71 + 34 = 105 and 212 + 10 = 222, is
        // where tests click it.
        assertInOrder(out, "\"Draw mode: Off\" active", "\"Zones on minimap: on\" active", "\"Rename\" inactive",
                "\"Border\" inactive", "\"Fill\" inactive", "\"Delete\" inactive",
                "class_4185 at 71,212 68x20 \"Create\" active", "\"Add\" inactive", "\"Remove\" inactive",
                "\"Cancel\" active", "Selection cancelled", "Zone created",
                "\"Rename\" active", "\"Delete\" active", "class_4185 at 71,212 68x20 \"Rename\" active",
                "\"Border\" active", "\"Fill\" active", "\"Delete\" active");
        Path frame = game.resolve("off.png");
        assertEquals(0xE6E6E6, pixel(frame, 404, 45), "draw mode glyph, plain");
        // The minimap glyph shows as selected because showOnMinimap defaults to true.
        assertEquals(0x63E6BE, pixel(frame, 404, 70), "minimap glyph, selected");
        assertEquals(0x777777, pixel(frame, 404, 98), "rename glyph, disabled");
    }

    @Test
    void zonesAreDrawnOnTheMapEachFrame() throws Exception {
        Path frame = game.resolve("zones.png");
        // The right-drag and N make a two-chunk Zone 1 in Blue, and N over (3, 0) makes Zone 2 in
        // Green, the second palette entry. The left click on (0, 0) makes Zone 1 the active zone.
        run(game, "open map", "press " + chunk(0, 0) + " right", "drag " + chunk(1, 0) + " right",
                "release " + chunk(1, 0) + " right", "key N", "click " + chunk(3, 3) + " right",
                "mouse " + chunk(3, 0), "key N", "click " + chunk(0, 0), DRAW_MODE,
                "mouse " + chunk(1, 0), "render " + frame);
        int background = pixel(frame, 300, 20);
        // Brighter than Blue's 0x4AB3FF; the green edge is one pixel wide, since x 262 already
        // differs.
        assertEquals(0x66CFFF, pixel(frame, 214, 133), "active zone: brighter border, 2 pixels wide");
        assertEquals(0x4CD964, pixel(frame, 261, 133), "other zone: its own border, 1 pixel wide");
        assertNotEquals(0x4CD964, pixel(frame, 262, 133));
        int fill = pixel(frame, 236, 133);
        assertNotEquals(background, fill);
        assertEquals(fill, pixel(frame, 228, 133), "no border between chunks of one zone");
        assertEquals(fill, pixel(frame, 230, 133));
        assertTrue(hasColour(frame, 205, 122, 237, 132, 0xFFFFFF), "the zone's label");
        assertTrue(hasColour(frame, 6, 224, 120, 232, 0x66CFFF) || hasColour(frame, 6, 224, 120, 232, 0x4AB3FF),
                "hovered zone's line at the bottom");
        assertNotEquals(background, pixel(frame, 5, 5), "draw-mode status box");
    }

    /**
     * Scans GUI bounds doubled to image pixels, upper bounds excluded, with alpha masked off. For
     * example, x 205 to 237 reads image columns 410 to 473.
     */
    private static boolean hasColour(Path frame, int x1, int y1, int x2, int y2, int rgb) throws Exception {
        var image = javax.imageio.ImageIO.read(frame.toFile());
        for (int y = y1 * 2; y < y2 * 2; y++) {
            for (int x = x1 * 2; x < x2 * 2; x++) {
                if ((image.getRGB(x, y) & 0xFFFFFF) == rgb) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    void drawModeCyclesFromTheToolbar() throws Exception {
        String out = run(game, "open map", DRAW_MODE, DRAW_MODE, DRAW_MODE, DRAW_MODE);
        assertInOrder(out, "Draw mode: Chunk", "Draw mode: Brush", "Draw mode: Lasso", "Draw mode: Off");
    }

    @Test
    void strokesBecomePendingSelections() throws Exception {
        Path frame = game.resolve("erase.png");
        // The Chunk-mode drag gives 4 chunks and one Brush click gives 9. The shift-held click
        // leaves the count at 9 while its stroke shows in red.
        String out = run(game, "open map", DRAW_MODE, "press " + chunk(0, 0), "drag " + chunk(3, 1),
                "release " + chunk(3, 1), DRAW_MODE, "click " + chunk(0, 5), "hold LEFT_SHIFT",
                "click " + chunk(-5, 0), "let LEFT_SHIFT", "render " + frame);
        assertInOrder(out, "Selection ready: 4 chunks", "Draw mode: Brush", "Selection ready: 9 chunks",
                "Selection ready: 9 chunks");
        assertEquals(0xFF6656, pixel(frame, 117, 130), "erase stroke previewed in red");
    }

    @Test
    void dragDrawsInADrawModeAndPansWithDrawingOff() throws Exception {
        Path frame = game.resolve("pan.png");
        // A three-chunk drag in Chunk mode becomes Zone 1 through Create at 105 222. With drawing
        // off, the same kind of drag moves the map instead.
        String out = run(game, "open map", DRAW_MODE, "press " + chunk(0, 0), "drag " + chunk(2, 0),
                "release " + chunk(2, 0), "click 105 222", "key ESCAPE",
                "press " + chunk(0, 0), "drag " + chunk(0, 2), "release " + chunk(0, 2), "render " + frame);
        assertTrue(out.contains("Zone created: Zone 1 (3 chunks)"), out);
        // The zone's colour now shows 33 pixels lower, and its old spot matches the background, so
        // the drag panned rather than drew.
        assertNotEquals(pixel(frame, 300, 20), pixel(frame, 215, 157), "the zone moved down with the map");
        assertEquals(pixel(frame, 300, 20), pixel(frame, 215, 124));
    }

    @Test
    void pendingSelectionActions() throws Exception {
        // Two clicks reach Brush, so Create takes 9 chunks. Add keeps 6 of the next 9 because 3
        // are already Zone 1's. Remove reports all 15, which empties the zone, so
        // removeChunksFromZone deletes it and C finds no zone.
        String out = run(game, "open map", DRAW_MODE, DRAW_MODE, "click " + chunk(0, 0), "click 105 222",
                "key ESCAPE", DRAW_MODE, DRAW_MODE, "click " + chunk(2, 0), "click 177 222",
                "press " + chunk(0, 0), "drag " + chunk(2, 0), "release " + chunk(2, 0), "click 249 222",
                "click " + chunk(5, 5), "click 321 222", "mouse " + chunk(0, 0), "key C");
        assertInOrder(out, "Zone created: Zone 1 (9 chunks)", "[screen] Name the new zone", "[screen] World Map",
                "Added 6 chunks to Zone 1", "Removed 15 chunks from Zone 1", "Selection cancelled",
                "No zone under the cursor");
    }

    @Test
    void clickedZoneIsEditedFromToolbarAndPanel() throws Exception {
        // Zone 1 starts Blue. The toolbar border button and the panel's third button, Fill, each
        // cycle it to Green, and the fourth button deletes it.
        String out = run(game, "open map", "mouse " + chunk(0, 0), "key N", "mouse " + chunk(3, 0), "key N",
                "click " + chunk(0, 0), "click 409 116", "click 249 222", "click 321 222");
        assertInOrder(out, "Zone created: Zone 1", "Zone created: Zone 2", "Border colour: Green",
                "Fill colour: Green", "Zone deleted: Zone 1");
    }

    @Test
    void keysActOnTheZoneUnderTheCursor() throws Exception {
        // The right-drag covers four chunks, three of them new. Removing all four deletes the
        // emptied zone, and the next N names a zone Zone 1 again because defaultName takes the
        // lowest free number.
        String out = run(game, "open map", "mouse " + chunk(0, 0), "key N", "key C", "key F",
                "press " + chunk(0, 0) + " right", "drag " + chunk(1, 1) + " right", "release " + chunk(1, 1) + " right",
                "key B", "key V", "key M", "key N", "key DELETE", "key F");
        assertInOrder(out, "Zone created: Zone 1 (1 chunks)", "Border colour: Green", "Fill colour: Green",
                "Added 3 chunks to Zone 1", "Removed 4 chunks from Zone 1", "No zone under the cursor",
                "Zone created: Zone 1 (4 chunks)", "Zone deleted: Zone 1", "No zone under the cursor");
    }

    @Test
    void renameScreenSavesTheTrimmedNameAndIgnoresABlankOne() throws Exception {
        // Six backspaces clear the six characters of "Zone 1". Only the padded "Home" is saved.
        // The later edit, the Escape and the blank name each return to the map without a rename.
        String backspaces = "key BACKSPACE\n".repeat(6);
        String out = run(game, "open map", "mouse " + chunk(0, 0), "key N", "key M", "buttons", backspaces,
                "type   Home  ", "key ENTER", "key M", "type x", "click 269 148", "mouse " + chunk(0, 0), "key M",
                "key ESCAPE", "key M", backspaces, "type    ", "click 157 148");
        assertInOrder(out, "[screen] Rename zone", "text \"Zone 1\"", "Zone renamed to Home", "[screen] World Map",
                "[screen] Rename zone", "[screen] World Map", "[screen] Rename zone", "[screen] World Map",
                "[screen] Rename zone", "[screen] World Map");
        assertEquals(1, Pattern.compile("Zone renamed").matcher(out).results().count(), out);
        assertTrue(Files.readString(game.resolve("config/xaero-local-zones.json")).contains("\"name\": \"Home\""));
    }

    @Test
    void zonesAreSharedAsFiles() throws Exception {
        // O exports the zone and P imports it into the nether. One C press giving Green shows the
        // imported zone kept Blue, the entry before Green.
        String out = run(game, "open map", "mouse " + chunk(0, 0), "key N", "key O",
                "dimension minecraft:the_nether", "key P", "key C");
        assertTrue(Pattern.compile("Zone Zone 1 exported to zone_1-\\d+\\.json").matcher(out).find(), out);
        try (var files = Files.list(game.resolve("config/xaero-local-zones-shares"))) {
            assertEquals(1, files.count());
        }
        assertInOrder(out, "Imported 1 shared zones", "Border colour: Green");
    }

    @Test
    void minimapShowsZonesUntilTurnedOff() throws Exception {
        // At zoom 1 the one-chunk zone covers 68,68 but not 75,75; at zoom 2 it reaches 75,75. The
        // second run in the same folder shows that toggleMinimap wrote the choice and load read it
        // back.
        String out = run(game, "open map", "mouse " + chunk(0, 0), "key N",
                "minimap " + game.resolve("zoom1.png"), "minimap " + game.resolve("zoom2.png") + " 2",
                "click 409 72", "minimap " + game.resolve("off.png"));
        assertTrue(out.contains("Zones hidden on the minimap"), out);
        int background = 0x303030;
        assertNotEquals(background, StandInGame.pixel(game.resolve("zoom1.png"), 68, 68));
        assertEquals(background, StandInGame.pixel(game.resolve("zoom1.png"), 75, 75));
        assertNotEquals(background, StandInGame.pixel(game.resolve("zoom2.png"), 75, 75));
        assertEquals(background, StandInGame.pixel(game.resolve("off.png"), 68, 68));

        run(game, "minimap " + game.resolve("restarted.png"));
        assertEquals(background, StandInGame.pixel(game.resolve("restarted.png"), 68, 68), "the choice was saved");
    }

    @Test
    void zonesSurviveARestart() throws Exception {
        // The second run reloads Zone 1 from the saved file, so C finds it and cycles it to Green.
        // The nether has no zone, since zones are kept per dimension.
        run(game, "open map", "mouse " + chunk(0, 0), "key N");
        String out = run(game, "open map", "mouse " + chunk(0, 0), "key C", "dimension minecraft:the_nether", "key C");
        assertInOrder(out, "Border colour: Green", "No zone under the cursor");
        assertFalse(out.contains("Failed"), out);
    }
}
