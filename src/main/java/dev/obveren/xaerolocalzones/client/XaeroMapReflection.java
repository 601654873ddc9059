package dev.obveren.xaerolocalzones.client;

import dev.obveren.xaerolocalzones.zone.ChunkRect;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1041;
import net.minecraft.class_310;
import net.minecraft.class_437;

/**
 * Reads Xaero's World Map by reflection, since the mod is not compiled against it. The screen is
 * xaero.map.gui.GuiMap and the current world and dimension live in xaero.map.WorldMapSession.
 */
@Environment(EnvType.CLIENT)
public final class XaeroMapReflection {
    private static final String MAP_SCREEN_CLASS = "xaero.map.gui.GuiMap";
    private static final String SESSION_CLASS = "xaero.map.WorldMapSession";
    private static final Map<String, Field> FIELDS = new HashMap<>();

    private XaeroMapReflection() {
    }

    public static boolean isXaeroMapScreen(class_437 screen) {
        return screen != null && screen.getClass().getName().equals(MAP_SCREEN_CLASS);
    }

    /**
     * Null when the screen is not the map or one of its fields can't be read.
     */
    public static MapState readState(class_437 screen) {
        if (!isXaeroMapScreen(screen)) {
            return null;
        }
        try {
            String worldId = currentWorldId();
            String dimensionId = currentDimensionId();
            if (worldId == null || dimensionId == null) {
                return null;
            }
            class_1041 window = class_310.method_1551().method_22683();
            ChunkRect selection = null;
            if (field(screen.getClass(), "hasSelection").getBoolean(screen)) {
                selection = ChunkRect.between(readInt(screen, "selectionStartX"), readInt(screen, "selectionStartZ"),
                        readInt(screen, "selectionEndX"), readInt(screen, "selectionEndZ"));
            }
            return new MapState(worldId, dimensionId,
                    field(screen.getClass(), "scale").getDouble(screen),
                    field(screen.getClass(), "cameraX").getDouble(screen),
                    field(screen.getClass(), "cameraZ").getDouble(screen),
                    window.method_4489(), window.method_4506(), window.method_4495(),
                    screen.field_22789, screen.field_22790,
                    Math.floorDiv(readInt(screen, "mouseBlockX"), 16),
                    Math.floorDiv(readInt(screen, "mouseBlockZ"), 16),
                    selection);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    public static String currentWorldId() {
        return readSession("worldId");
    }

    public static String currentDimensionId() {
        return readSession("dimensionId");
    }

    private static String readSession(String name) {
        try {
            return (String) field(Class.forName(SESSION_CLASS), name).get(null);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    private static int readInt(class_437 screen, String name) throws ReflectiveOperationException {
        return field(screen.getClass(), name).getInt(screen);
    }

    /**
     * Looked up once per class and name, then cached.
     */
    private static Field field(Class<?> owner, String name) throws NoSuchFieldException {
        String key = owner.getName() + "#" + name;
        Field field = FIELDS.get(key);
        if (field == null) {
            field = owner.getDeclaredField(name);
            field.setAccessible(true);
            FIELDS.put(key, field);
        }
        return field;
    }

    /**
     * One frame's view of the map. scale is framebuffer pixels per block and the camera is the
     * block at the middle of the map, so a GUI x turns into a block as in screenToChunkX of
     * MapScreenHooks: (x * scaleFactor - framebufferWidth / 2) / scale + cameraX.
     */
    public record MapState(String worldId, String dimensionId, double scale, double cameraX, double cameraZ,
                           int framebufferWidth, int framebufferHeight, double scaleFactor,
                           int scaledWidth, int scaledHeight, int cursorChunkX, int cursorChunkZ,
                           ChunkRect selection) {
        /**
         * Xaero's chunk selection when there is one, else the chunk under the cursor.
         */
        public ChunkRect selectionOrCursor() {
            return selection != null ? selection : ChunkRect.single(cursorChunkX, cursorChunkZ);
        }

        public double guiToRawX(double guiX) {
            return guiX * scaleFactor;
        }

        public double guiToRawY(double guiY) {
            return guiY * scaleFactor;
        }

        public int rawToGuiX(double rawX) {
            return (int) Math.round(rawX / scaleFactor);
        }

        public int rawToGuiY(double rawY) {
            return (int) Math.round(rawY / scaleFactor);
        }
    }
}
