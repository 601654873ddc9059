// Stand-in for Minecraft's screen (class_437): its size, title and widgets, the input that the
// launcher sends to it, and Fabric API's screen events around its init and removal.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenExtensions;

public class class_437 {
    public int field_22789;
    public int field_22790;
    public class_327 field_22793;
    public final class_2561 field_22785;
    public class_310 field_22787;
    public final List<class_339> widgets = new ArrayList<>();

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    /** Init with the client and size: clears the widgets and runs method_25426, between Fabric's events. */
    public void method_25423(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22793 = client.field_1772;
        this.field_22789 = width;
        this.field_22790 = height;
        widgets.clear();
        ScreenExtensions.reset(this);
        ScreenEvents.BEFORE_INIT.invoker().beforeInit(client, this, width, height);
        method_25426();
        ScreenEvents.AFTER_INIT.invoker().afterInit(client, this, width, height);
    }

    protected void method_25426() {
    }

    public void method_25432() {
        ScreenEvents.remove(this).invoker().onRemove(this);
    }

    public void method_25419() {
        field_22787.method_1507(null);
    }

    protected <T extends class_339> T method_37063(T widget) {
        widgets.add(widget);
        return widget;
    }

    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        for (class_339 widget : List.copyOf(widgets)) {
            widget.method_25394(context, mouseX, mouseY, delta);
        }
    }

    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Escape always closes here, while Minecraft lets a screen refuse it through an
        // overridable check.
        if (keyCode == 256) {
            method_25419();
            return true;
        }
        for (class_339 widget : List.copyOf(widgets)) {
            if (widget.keyPressed(keyCode)) {
                return true;
            }
        }
        return false;
    }

    public boolean method_25400(char character, int modifiers) {
        for (class_339 widget : List.copyOf(widgets)) {
            if (widget.charTyped(character)) {
                return true;
            }
        }
        return false;
    }

    public boolean method_25402(double mouseX, double mouseY, int button) {
        for (class_339 widget : List.copyOf(widgets)) {
            if (widget.field_22764 && widget.mouseClicked(mouseX, mouseY, button)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Always false here, while Minecraft's screen passes a release on to its child elements.
     */
    public boolean method_25406(double mouseX, double mouseY, int button) {
        return false;
    }

    /**
     * Always false here, while Minecraft's screen passes a drag to its focused child.
     */
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        return false;
    }
}
