// Stand-in for Fabric API's screen mouse events: a listener answering false stops the input.
package net.fabricmc.fabric.api.client.screen.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_437;

public final class ScreenMouseEvents {
    private ScreenMouseEvents() {
    }

    /**
     * Like the two below, this gives events even for a screen never initialised, where Fabric API
     * throws.
     */
    public static Event<AllowMouseClick> allowMouseClick(class_437 screen) {
        return ScreenExtensions.of(screen).allowMouseClick;
    }

    public static Event<AllowMouseRelease> allowMouseRelease(class_437 screen) {
        return ScreenExtensions.of(screen).allowMouseRelease;
    }

    public static Event<AllowMouseDrag> allowMouseDrag(class_437 screen) {
        return ScreenExtensions.of(screen).allowMouseDrag;
    }

    public interface AllowMouseClick {
        boolean allowMouseClick(class_437 screen, double mouseX, double mouseY, int button);
    }

    public interface AllowMouseRelease {
        boolean allowMouseRelease(class_437 screen, double mouseX, double mouseY, int button);
    }

    public interface AllowMouseDrag {
        boolean allowMouseDrag(class_437 screen, double mouseX, double mouseY, int button,
                               double horizontalAmount, double verticalAmount);
    }
}
