package dev.obveren.xaerolocalzones.zone;

import java.util.Locale;

/**
 * Named colours for zones. Borders are opaque; each fill is its border's colour at alpha 0x66, like
 * the selection preview. Cycling moves to the next entry and wraps, e.g. White goes back to Blue.
 */
public final class ZonePalette {
    private static final String[] NAMES = {"Blue", "Green", "Red", "Yellow", "Purple", "Orange", "White"};
    private static final int[] BORDERS = {
            0xFF4AB3FF, 0xFF4CD964, 0xFFFF5A4E, 0xFFFFD43B, 0xFFB07CFF, 0xFFFF9F43, 0xFFF2F2F2
    };

    private ZonePalette() {
    }

    public static int border(int index) {
        return BORDERS[Math.floorMod(index, BORDERS.length)];
    }

    public static int fill(int index) {
        return (border(index) & 0x00FFFFFF) | 0x66000000;
    }

    /**
     * A colour not in the palette, e.g. from a shared file, moves to the first entry.
     */
    public static int nextBorder(int color) {
        return border(indexOf(color, false) + 1);
    }

    public static int nextFill(int color) {
        return fill(indexOf(color, true) + 1);
    }

    public static String borderName(int color) {
        return name(color, false);
    }

    public static String fillName(int color) {
        return name(color, true);
    }

    private static String name(int color, boolean fill) {
        int index = indexOf(color, fill);
        return index < 0 ? String.format(Locale.ROOT, "#%08X", color) : NAMES[index];
    }

    private static int indexOf(int color, boolean fill) {
        for (int i = 0; i < BORDERS.length; i++) {
            if ((fill ? fill(i) : border(i)) == color) {
                return i;
            }
        }
        return -1;
    }
}
