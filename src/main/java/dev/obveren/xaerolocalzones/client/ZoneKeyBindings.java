/*
 * Creates and holds the nine zone key bindings under one shared category, each with a default GLFW
 * key. It also gives helpers that test a key event against a binding and return a binding's
 * display name. register() must run before the fields are used, because until then every field is
 * null; matches and keyName accept null and return false and "?".
 */
package dev.obveren.xaerolocalzones.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_304;
import net.minecraft.class_3675;

import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public final class ZoneKeyBindings {
    public static class_304 CREATE_ZONE;
    public static class_304 ADD_SELECTION;
    public static class_304 REMOVE_SELECTION;
    public static class_304 RENAME_ZONE;
    public static class_304 NEXT_BORDER_COLOR;
    public static class_304 NEXT_FILL_COLOR;
    public static class_304 DELETE_ZONE;
    public static class_304 EXPORT_ZONE;
    public static class_304 IMPORT_ZONES;

    private static final String CATEGORY = "key.categories.xaero_local_zones";

    private ZoneKeyBindings() {
    }

    public static void register() {
        CREATE_ZONE = register("key.xaero_local_zones.create_zone", GLFW.GLFW_KEY_N);
        ADD_SELECTION = register("key.xaero_local_zones.add_selection", GLFW.GLFW_KEY_B);
        REMOVE_SELECTION = register("key.xaero_local_zones.remove_selection", GLFW.GLFW_KEY_V);
        RENAME_ZONE = register("key.xaero_local_zones.rename_zone", GLFW.GLFW_KEY_M);
        NEXT_BORDER_COLOR = register("key.xaero_local_zones.next_border_color", GLFW.GLFW_KEY_C);
        NEXT_FILL_COLOR = register("key.xaero_local_zones.next_fill_color", GLFW.GLFW_KEY_F);
        DELETE_ZONE = register("key.xaero_local_zones.delete_zone", GLFW.GLFW_KEY_DELETE);
        EXPORT_ZONE = register("key.xaero_local_zones.export_zone", GLFW.GLFW_KEY_O);
        IMPORT_ZONES = register("key.xaero_local_zones.import_zones", GLFW.GLFW_KEY_P);
    }

    /**
     * Returns false for a null binding instead of throwing, so it can be called before register()
     * has run.
     */
    public static boolean matches(class_304 binding, int keyCode, int scanCode) {
        return binding != null && binding.method_1417(keyCode, scanCode);
    }

    public static String keyName(class_304 binding) {
        return binding == null ? "?" : binding.method_16007().getString();
    }

    /**
     * Builds each binding with the shared CATEGORY and the same input type constant, registers it
     * through the Fabric helper, and returns the registered instance for the field to store.
     */
    private static class_304 register(String translationKey, int keyCode) {
        return KeyBindingHelper.registerKeyBinding(new class_304(
                translationKey,
                class_3675.class_307.field_1668,
                keyCode,
                CATEGORY
        ));
    }
}
