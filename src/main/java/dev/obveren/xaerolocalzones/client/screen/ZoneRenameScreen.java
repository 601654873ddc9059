/*
 * Shows a centred text field prefilled with initialName and two buttons, and passes the trimmed,
 * non-empty text to onRename before returning to the parent screen. Enter and the first button run
 * confirm. Escape and the second button only go back, so the callback never runs on cancel.
 * confirm reads nameField, which is created in method_25426, so that method must have run first.
 */
package dev.obveren.xaerolocalzones.client.screen;

import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

import org.lwjgl.glfw.GLFW;

/** Screen pequeño para renombrar una zona. */
@Environment(EnvType.CLIENT)
public class ZoneRenameScreen extends class_437 {

    private final class_437 parent;
    private final Consumer<String> onRename;
    private final String initialName;

    private class_342 nameField;

    public ZoneRenameScreen(class_437 parent, String initialName, Consumer<String> onRename) {
        // Delegates using a translatable key as the title.
        this(parent, class_2561.method_43471("screen.xaero_local_zones.rename"), initialName, onRename);
    }

    public ZoneRenameScreen(class_437 parent, class_2561 title, String initialName, Consumer<String> onRename) {
        super(title);
        this.parent = parent;
        this.initialName = initialName;
        this.onRename = onRename;
    }

    @Override
    protected void method_25426() {
        // The layout is anchored on the centre. The field spans cx-110 to cx+110, and the two
        // 108-wide buttons with a 4-pixel gap (cx-110..cx-2 and cx+2..cx+110) fill the same width
        // below it.
        int cx = this.field_22789 / 2;
        int cy = this.field_22790 / 2;

        this.nameField = new class_342(this.field_22793, cx - 110, cy - 10, 220, 20,
                class_2561.method_43471("text.xaero_local_zones.zone_name"));
        this.nameField.method_1852(this.initialName);
        this.nameField.method_1880(64);
        this.nameField.method_25365(true);
        this.method_37063(this.nameField);

        this.method_37063(class_4185.method_46430(class_2561.method_43471("gui.done"), b -> confirm())
                .method_46433(cx - 110, cy + 18).method_46437(108, 20).method_46431());

        this.method_37063(class_4185.method_46430(class_2561.method_43471("gui.cancel"), b -> this.method_25419())
                .method_46433(cx + 2, cy + 18).method_46437(108, 20).method_46431());
    }

    @Override
    public void method_25419() {
        // If field_22787 is null, nothing happens and this screen stays open.
        if (this.field_22787 != null) this.field_22787.method_1507(this.parent);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Main and keypad Enter both confirm. Returning true keeps the key from reaching the
        // field.
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            confirm();
            return true;
        } else if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            this.method_25419();
            return true;
        }
        // Dejar que el campo maneje la edición de texto (backspace, flechas, etc.)
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Dims the whole screen with translucent black before the widgets draw over it.
        context.method_25294(0, 0, this.field_22789, this.field_22790, 0xAA000000);
        super.method_25394(context, mouseX, mouseY, delta);
        int cx = this.field_22789 / 2;
        int cy = this.field_22790 / 2;
        // The title is 34 px above the centre and the label 24 px above it, just over the field at
        // cy-10.
        context.method_27534(this.field_22793, this.field_22785, cx, cy - 34, 0xFFFFFF);
        context.method_51439(this.field_22793, class_2561.method_43471("text.xaero_local_zones.zone_name"),
                cx - 110, cy - 24, 0xCCCCCC, false);
    }

    private void confirm() {
        // After trimming, a name of only spaces counts as empty. The callback is skipped but the
        // screen still closes, so the old name is kept.
        String value = this.nameField.method_1882().trim();
        if (!value.isEmpty()) this.onRename.accept(value);
        this.method_25419();
    }
}
