/*
 * Lists the zone drawing modes in a fixed cycle, each with a short key that builds its translation
 * key.
 */
package dev.obveren.xaerolocalzones.client;

public enum DrawMode {
    OFF("off"),
    CHUNK("chunk"),
    BRUSH("brush"),
    LASSO("lasso");

    private final String key;

    DrawMode(String key) {
        this.key = key;
    }

    public String translationKey() {
        return "mode.xaero_local_zones." + this.key;
    }

    public DrawMode next() {
        DrawMode[] values = values();
        // Wraps past the last constant: LASSO (ordinal 3) gives (3 + 1) % 4 = 0, which is OFF.
        return values[(ordinal() + 1) % values.length];
    }
}
